package unnamed;

/**
 * A direction sector (0 to 30) and a distance, as Trig.sectorAndDistance gives them.
 */
public class SectorResult {
	/**
	 * sector >> 2 gives one of eight facings, 0 to 7.
	 */
	public int sector;
	public int distance;

	public SectorResult(int sector, int distance) {
		this.sector = sector;
		this.distance = distance;
	}
}
