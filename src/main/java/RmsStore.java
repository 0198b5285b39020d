import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Utility class with methods that simplify the use of the record store.
 * 
 */
public class RmsStore {
    private static Random random = null;
    
    /**
     * Writes a record to a record store.
     * 
     * @param storeName Name of the record store where to save the record.
     * @param recNum The record number to save the data to.
     * @param recordBuffer The actual data to write to the record store.
     * 
     * @return Returns true if the record was written and the store closed, false otherwise.
     */
    public static boolean writeRecord(String storeName, int recNum, byte[] recordBuffer) {
        boolean written = true;
        RecordStore recordStore = null;
        
        try {
            // open the existing record store, or create it if it doesn't exist
            recordStore = RecordStore.openRecordStore(storeName, true); // true == create
            
            // make sure there exist the needed empty records, to be able to set one with this number
            byte empty[] = { 0 };
            // RMS record ids start at 1 and setRecord needs the id to exist, so one-byte
            // placeholder records are added up to recNum.
            while(recordStore.getNumRecords() < recNum) {
                recordStore.addRecord(empty, 0, empty.length); //so there exist an empty occupied dummy record
            }

            // then actually save something
            recordStore.setRecord(recNum, recordBuffer, 0, recordBuffer.length);                     
        }
        catch(Exception ex) {
            written = false;
        }
        finally {
            try {
                if (recordStore != null ) {
                    recordStore.closeRecordStore();
                }
            }
            catch(Exception ex1) {
                written = false;
            }
        }

        recordStore = null;

        return written;
    }

    /**
     * Reads a record from a record store.
     * 
     * @param storeName Name of the record store where to read the data from.
     * @param recNum The record number to read from.
     * 
     * @return The data read from the record store.
     */
    public static byte[] readRecord(String storeName, int recNum) {
        byte[] returnBuffer = null;
        RecordStore recordStore = null;

        try {
            // Opening with create=true means a read on a missing store creates an empty one.
            recordStore = RecordStore.openRecordStore(storeName, true); //create store if it does not exist
            // An id that does not exist throws InvalidRecordIDException, and null is returned.
            returnBuffer = new byte[recordStore.getRecordSize(recNum)];
            System.arraycopy(recordStore.getRecord(recNum),0,returnBuffer,0,returnBuffer.length);
        }
        catch(InvalidRecordIDException ex) {
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (recordStore != null ) {
                    recordStore.closeRecordStore();
                }
            }
            catch(Exception ex1) { }
        }
        
        recordStore = null;

        return returnBuffer;
    }

    /**
     * Tries to delete the named record store, if it exists.
     * 
     * @param storeName Name of the record store to delete.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        }
        catch(Exception ex) { }
    }

    /**
     * Helper method to read a record from a record store, and as a result
     * get an input stream for it, with which you can read the content
     * primitively (same as traditional FileIO with java objects).
     * 
     * @param storeName Name of the record store where to read the data from.
     * @param recNum The record number to read from.
     * 
     * @return The data read from the record store as a data input stream.
     */
    public static DataInputStream openInputStream(String storeName, int recNum) {
        DataInputStream dataInputStream = null;
        byte[] byteArray = readRecord(storeName, recNum);
        if (byteArray != null) {
            // A null result means the record or store could not be read; callers treat this as no
            // data.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArray));
        }
        return dataInputStream;
    }
}
