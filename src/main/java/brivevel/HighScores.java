/*
 * Keeps a descending top-ten list of scores as 20 bytes, two big-endian bytes per score, in record
 * 1 of the record store. The record is created zeroed when the store is empty. insertScore changes
 * only the array, and save writes it back.
 */
package brivevel;

import javax.microedition.rms.RecordStore;

public class HighScores {
	static RecordStore store;
	static byte[] scores;
	
	byte maxEntries = 10;
	
	public HighScores() {
		try {
			store = RecordStore.openRecordStore("df405", true);
			scores = new byte[maxEntries * 2];
			
			if (store.getNumRecords() == 0) {
				store.addRecord(scores, 0, scores.length);
			}
			
			store.getRecord(1, scores, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void save() {
		try {
			store.setRecord(1, scores, 0, scores.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ties go after existing equal scores. Inserting 50 into 90, 40, … shifts 40 and everything
	 * below it down one place and drops the last entry.
	 */
	public void insertScore(short score) {
		for (int i = 0; i < maxEntries; i++) {
			int entry = (scores[i * 2] << 8 & 0xFF00) | (scores[i * 2 + 1] & 0xFF);
			
			if (score > entry) {
				for (int j = maxEntries - 1; j > i; j--) {
					for (int k = 0; k < 2; k++) {
						scores[j * 2 + k] = scores[(j - 1) * 2 + k];
					}
				}
				
				scores[i * 2] = (byte) (score >> 8);
				scores[i * 2 + 1] = (byte) score;
				
				break;
			}
		}
	}
}
