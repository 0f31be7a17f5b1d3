// STAND-IN for rainbow.SentinelSuperpro, the native driver (JNI) of the Sentinel SuperPro
// hardware dongle, which cannot be had here. This is a stand-in, not the driver: it talks to
// no device, every call answers SP_UNIT_NOT_FOUND, it never reports a unit and never fills
// any buffer, so the licence check in cn.obbelix.qdk.action.SentinelLicense / Version cannot
// pass through it. Only the members those callers use are present.
package rainbow;

public class SentinelSuperpro {

	/** 找不到加密狗（SuperPro 的 SP_UNIT_NOT_FOUND） */
	public static final int SP_UNIT_NOT_FOUND = 3;

	public SentinelSuperpro() {
	}

	public int RNBOsproFormatPacket(byte[] packet, int packetSize) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproInitialize(byte[] packet) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproSetContactServer(byte[] packet, String serverName) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproFindFirstUnit(byte[] packet, int developerId) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproFindNextUnit(byte[] packet) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproRead(byte[] packet, int address, int[] data) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproDecrement(byte[] packet, int writePassword, int address) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproReleaseLicense(byte[] packet, int licenseCount, int[] warningLevel) {
		return SP_UNIT_NOT_FOUND;
	}

	public int RNBOsproCleanup() {
		return SP_UNIT_NOT_FOUND;
	}
}
