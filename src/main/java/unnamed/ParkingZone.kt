/*
 * Models a named parking area: a polygon of GeoPoints, an optional plate location, and schedule
 * entries holding time ranges, days, classes and rates. The copy constructors rebuild points and
 * entries, so a copy can be changed without touching its source. A zone's selected flag and each
 * entry's marked flag are the only reassignable fields, and both start false.
 */
package unnamed

class ParkingZone {
    /**
     * Holds the zone name from the constructor's name argument; the polygon is kept in area2.
     */
    private val area: String
    private val areaHash: String
    private val area2: List<GeoPoint>
    private val plateLocation: GeoPoint?
    private val schedule: ArrayList<ScheduleEntry>
    /**
     * Starts false in both constructors, even when copying a selected zone.
     */
    private var selected: Boolean

    constructor (name: String, area: List<GeoPoint>, areaHash: String, plateLoc: GeoPoint?, schedule: ArrayList<ScheduleEntry>) {
        this.area = name
        this.areaHash = areaHash
        this.area2 = area
        this.plateLocation = plateLoc
        this.schedule = schedule
        selected = false
    }

    /**
     * Each area point and the plate location become new GeoPoints built from latitude and
     * longitude, and a null plate location stays null; each schedule entry goes through its own
     * copy constructor.
     */
    constructor(obj: ParkingZone) : this(
        obj.area,
        obj.area2.map { point ->
                GeoPoint(point.latitude, point.longitude)
        },
        obj.areaHash,
        obj.plateLocation?.let { pl ->
            GeoPoint(pl.latitude, pl.longitude)
        },
        ArrayList(obj.schedule.map { entry ->
            ScheduleEntry(entry)
        })
    )

    fun getArea() : List<GeoPoint> {
        return this.area2
    }
    fun getSelected() : Boolean {
        return this.selected
    }
    fun setSelected(f: Boolean) {
        this.selected = f
    }

    fun getName() : String {
        return this.area
    }
    fun getPlateLocation() : GeoPoint? {
        return this.plateLocation
    }

    /**
     * Returns the stored list itself, so changes made through it change this zone.
     */
    fun getSchedule() : ArrayList<ScheduleEntry> {
        return this.schedule
    }

    /**
     * True if any entry has a positive rateAp, or has noGeozone or shiftOn set; an empty schedule
     * gives false. For example, rateAp 0 with shiftOn true counts.
     */
    fun hasAnyRule() : Boolean {
        return this.schedule.any{ s ->
            (s.getRateAp() > 0 || s.getNoGeozone() || s.getShiftOn()) }
    }

    class ScheduleEntry {
        private val daysOfWeek: ArrayList<Int>
        private val forClasses: List<Int>
        private val timeFrom: Int
        private val timeTo: Int
        private val value: Int
        private var marked: Boolean
        private val rateAp: Int
        private val shiftOn: Boolean
        private val noGeozone: Boolean

        constructor(timeFrom: Int, timeTo: Int, value: Int, daysOfWeek: ArrayList<Int>, forClasses: List<Int>, rateAp: Int, noGeozone: Boolean, shiftOn: Boolean) {
            this.timeFrom = timeFrom
            this.timeTo = timeTo
            this.value = value
            this.daysOfWeek = daysOfWeek
            this.forClasses = forClasses
            this.marked = false
            this.rateAp = rateAp
            this.noGeozone = noGeozone
            this.shiftOn = shiftOn
        }

        /**
         * daysOfWeek is copied into a new list, while forClasses is passed on as the same list;
         * marked restarts at false.
         */
        constructor(obj: ScheduleEntry) : this(
            obj.timeFrom,
            obj.timeTo,
            obj.value,
            ArrayList(obj.daysOfWeek),
            obj.forClasses,
            obj.rateAp,
            obj.noGeozone,
            obj.shiftOn
        )

        fun getDaysOfWeek() : ArrayList<Int> {
            return this.daysOfWeek
        }
        fun getForClasses() : List<Int> {
            return this.forClasses
        }
        fun getMarked() : Boolean {
            return this.marked
        }
        fun getNoGeozone() : Boolean {
            return this.noGeozone
        }
        fun getRateAp() : Int {
            return this.rateAp
        }
        fun getShiftOn() : Boolean {
            return this.shiftOn
        }
        fun getTimeFrom() : Int {
            return this.timeFrom
        }
        fun getTimeTo() : Int {
            return this.timeTo
        }
        fun getValue() : Int {
            return this.value
        }
        fun setMarked(i: Boolean) {
            this.marked = i
        }
    }

}
