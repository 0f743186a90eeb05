/*
 * Holds no settings; the only way to get one is NativeAdStyleBuilder.build(), which returns a new
 * instance on each call.
 */
package adstyle;

/**
 * How a TemplateView draws its native ad. The app uses the builder's defaults only.
 */
public class NativeAdStyle {

    private NativeAdStyle() {
    }

    public static class NativeAdStyleBuilder {

        public NativeAdStyleBuilder() {
        }

        public NativeAdStyle build() {
            return new NativeAdStyle();
        }
    }
}
