/*
 * Marks a type as a ComponentParent, adding no members.
 */
package unnamed

interface ItemMarker : ComponentParent
