// Stand-in for mediarouter-v7's MediaRouter (that library is not served): only the route type
// that the cast callbacks take.
package android.support.v7.media;

public final class MediaRouter {

    private MediaRouter() {
    }

    public static final class RouteInfo {
        private final String mName;

        public RouteInfo(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
