/*
 * The states and kinds a license can have.
 */
package URILicense;

public class URILicenseData {

	public static enum LicenseStatus {
		Valid,
		Invalid,
		Expired,
		Deactivated,
		None
	}

	public static enum LicenseTypes {
		Full,
		Trial
	}
}
