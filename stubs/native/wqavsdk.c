/* Stand-in for the maker's native streaming library libwqavsdk: it is empty, so that
 * System.loadLibrary("wqavsdk") finds it; com.waqu.libwqav.WqavSDK (Java) does the streaming. */
