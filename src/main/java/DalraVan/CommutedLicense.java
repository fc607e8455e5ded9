/*
 * A floating license that a client takes along until commutedUntil, with the key to verify it.
 */
package DalraVan;

import java.util.Date;

public class CommutedLicense extends FloatingLicense {

	public Date commutedUntil;
	public byte[] publicKey;
}
