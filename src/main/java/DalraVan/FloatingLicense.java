/*
 * A floating license handed to a client: the client's license data, the server's encrypted
 * license and the server's own request data.
 */
package DalraVan;

import URILicense.URIBuilderLicenseData;

public class FloatingLicense {

	public URIBuilderLicenseData licenseForClient;
	public byte[] originalLicense;
	public URIBuilderLicenseData serverReqData;
}
