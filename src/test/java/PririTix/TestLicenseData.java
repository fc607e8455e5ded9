package PririTix;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.util.ArrayList;
import java.util.List;

/** In-memory license data for the tests; none of it is signed, so none of it verifies. */
final class TestLicenseData {

	private TestLicenseData() {
	}

	static URIBuilderLicenseData machine(String name) {
		return new URIBuilderLicenseData(name, new ArrayList<String>(List.of(name + "-nic")), name + "-uuid",
				URIBuilderLicenseData.LicenseKeyType.Floating);
	}

	static URIBuilderLicenseData license(String licenseId, String productName) {
		URIBuilderLicenseData data = machine("server");
		data.licenseId = licenseId;
		data.productName = productName;
		data.licenseVersion = "1";
		data.licenseType = URILicenseData.LicenseTypes.Full;
		data.licenseStatus = URILicenseData.LicenseStatus.Valid;
		return data;
	}
}
