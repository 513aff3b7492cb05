/*
 * Holds int attribute identifiers as public static final fields that other code reads by name; the
 * class has no behaviour of its own.
 */
package unnamed;

public final class AttrIds {
   public static final int alpha;
   public static final int font = 2130903612;
   public static final int fontProviderAuthority = 2130903614;
   public static final int fontProviderCerts = 2130903615;
   public static final int fontProviderFetchStrategy = 2130903616;
   public static final int fontProviderFetchTimeout = 2130903617;
   public static final int fontProviderPackage = 2130903618;
   public static final int fontProviderQuery = 2130903619;
   public static final int fontProviderSystemFontFamily = 2130903620;
   public static final int fontStyle = 2130903621;
   public static final int fontVariationSettings = 2130903622;
   public static final int fontWeight = 2130903623;
   public static final int lStar;
   public static final int nestedScrollViewStyle;
   public static final int queryPatterns = 2130904070;
   public static final int shortcutMatchRequired = 2130904129;
   public static final int ttcIndex = 2130904412;

   static {
      // Because alpha, lStar and nestedScrollViewStyle get their values here rather than in their
      // declarations, they are not compile-time constants. Callers read them from this class at
      // run time, while the other fields' values are copied into callers when those are compiled.
      alpha = 2130903097;
      lStar = 2130903731;
      nestedScrollViewStyle = 2130904001;
   }
}
