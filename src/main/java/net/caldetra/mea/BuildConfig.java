package net.caldetra.mea;

public final class BuildConfig {

	public static final boolean useCertificatePinning = false;

	public static final boolean useSignatureCheck = BuildConfig.DEBUG;

	public static final boolean excludeInsecureDevices = BuildConfig.DEBUG;

	public static final boolean blockScreenshots = false;

	public static final boolean blockThirdPartyKeyboard = false;

	public static final String VERSION_NAME = "2.73.0";

	public static final String APPLICATION_ID = "net.caldetra.mea.izb";

	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "withoutNavigation";

	public static final int VERSION_CODE = 273022;

	public static final boolean DEBUG = false;

	public static final boolean isNavigationFlavor = false;

	public static final boolean isContainer = false;

}
