/*
 * Accepts record-store records whose first byte equals wantedType, for the enumeration in
 * ResourceLoader.
 */
package obrevio;

import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

class RecordTypeFilter implements RecordFilter {
	
	/** 所关注的记录类型 */
	int wantedType = 0;
	
	RecordTypeFilter(){
	}
	
	public static void reset(){
	}
	
	public void setWantedType(int type) {
		wantedType = type;
	}
	
	/**
	 * 判斷記錄第一個字節的記錄類型。
	 */
	public boolean matches(byte[] candidate) {
		try {
			DataInputStream cDIS = ResourceLoader.wrapBytes(candidate);
			byte b = cDIS.readByte();
			cDIS.close();
			if (b == wantedType) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
}
