/*
 * Computes reflected CRC-32 checksums with polynomial 0xEDB88320 from a 256-entry table; init()
 * must run once before checksum(), which starts from all ones and inverts the result.
 */
package unnamed;

public class Crc32 {

	private static int[] table;

	static public void init() {
		table = new int[256];
		buildTable();
	}
	
	static public int checksum(byte b[], int off, int cnt) {
		int tmp, crc = 0xFFFFFFFF;
		for (int i = 0; i < cnt; i++) {
			// unsigned right shift by 8 done with signed shifts
			if (crc >= 0) {
				tmp = crc >> 8;
			} else {
				// Clearing the sign bit before the shift and setting bit 23 afterwards gives the
				// same value as crc >>> 8.
				tmp = ((crc ^ 0x80000000) >> 8) | 0x00800000;
			}
			int indx = (crc ^ b[off + i]) & 0x000000FF;
			crc = tmp ^ table[indx];
		}
		return(~crc);
	}
	
	private static void buildTable() {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x00000001) != 0) {
					if ((crc >> 1) < 0) {
						crc = 0xEDB88320 ^ ((crc >> 1) ^ 0x80000000);
					} else {
						crc = 0xEDB88320 ^ (crc >> 1);
					}
				} else {
					if ((crc >> 1) < 0) {
						crc = (crc >> 1) ^ 0x80000000;
					} else {
						crc = crc >> 1;
					}
				}
			}
			table[i] = crc;
		}
	}

}
