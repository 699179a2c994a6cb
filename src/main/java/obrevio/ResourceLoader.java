/*
 * Serves binary data blocks and caches them in the record store. loadRecord returns a stream over
 * the first record whose first byte equals the tag. When no record exists it first reads the
 * bundled file and stores it. Bundled files begin with a two-byte length followed by the payload.
 */
package obrevio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ResourceLoader {
	private static RecordStore rs;
	/**
	 * rs and the filter are shared by all calls; setWantedType runs before each enumeration.
	 */
	private static RecordTypeFilter filter = new RecordTypeFilter();
	
	/**
	 * 从RMS读取记录，没有则从文件加载并存入RMS。
	 */
	public static DataInputStream loadRecord(String baseName, int tag) {
		int recordID = -1;
		byte[] blk = null;
		DataInputStream firstDIS = null;
		try {
			// Records in the store named baseName are tagged by their first byte, which equals
			// tag. Returns null on any failure.
			rs = RecordStore.openRecordStore(baseName, true);
			filter.setWantedType(tag);
			RecordEnumeration re = rs.enumerateRecords(filter, null, false);
			while (re.hasNextElement()) {
				//裝载匹配的記錄
				recordID = re.nextRecordId();
				blk = rs.getRecord(recordID);
				//核对首字节
				if (filter.matches(blk)) {
					break;
				}
			}
			//首次加载
			if (recordID == -1) {
				// The file payload is stored unchanged, so it must begin with the tag byte to be
				// found and skipped later.
				blk = readResourceBytes(baseName + tag);
				rs.addRecord(blk, 0, blk.length);
			}
			rs.closeRecordStore();
			//直接把数据区交给用户
			firstDIS = wrapBytes(blk);
			//跳过首字节
			firstDIS.skip(1);
			return firstDIS;
		} catch (Exception e) {
			System.err.print("data getResourceFromRMS err: " + e);
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return firstDIS;
	}
	
	static DataInputStream openResourceStream(String fileName) {
		//跳过文件头
		DataInputStream firstDIS = null;
		try {
			firstDIS = new DataInputStream(
					"".getClass().getResourceAsStream("/obrevio/data/" + fileName + ".bin"));
			// Skips the two-byte length prefix that readResourceBytes reads.
			firstDIS.skip(2);
		} catch (Exception e) {
			System.out.println("get resource from file err: " + fileName + e);
		}
		return firstDIS;
	}
	
	static byte[] readResourceBytes(String fileName) {
		byte[] rtn = null;
		try {
			DataInputStream firstDIS = new DataInputStream(
					"".getClass().getResourceAsStream("/obrevio/data/" + fileName + ".bin"));
			// The leading short gives the payload length, and readFully reads exactly that many
			// bytes.
			rtn = new byte[firstDIS.readShort()];
			firstDIS.readFully(rtn);
			firstDIS.close();
		} catch (Exception e) {
			System.err.print("data getResourceFromFile err: " + e);
		}
		return rtn;
	}

	static DataInputStream wrapBytes(byte[] bytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		return new DataInputStream(bais);
	}
	
}
