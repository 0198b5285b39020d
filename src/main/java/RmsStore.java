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
     * @param hostId Name of the record store where to save the record.
     * @param recNum The record number to save the data to.
     * @param recordBuffer The actual data to write to the record store.
     * 
     * @return Returns true if it shows to be writable, false otherwise.
     */
    public static boolean writeRecord(String hostId, int recNum, byte[] recordBuffer) {
        boolean writable = true;
        RecordStore recordStore = null;
        
        try {
            // open the existing record, or create it if it doesn't exist
            recordStore = RecordStore.openRecordStore(hostId, true); // true == create
            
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
            writable = false;
        }
        finally {
            try {
                if (recordStore != null ) {
                    recordStore.closeRecordStore();
                }
            }
            catch(Exception ex1) {
                writable = false;
            }
        }

        recordStore = null;

        return writable;
    }

    /**
     * Reads a record from a record store.
     * 
     * @param hostId Name of the record store where to read the data from.
     * @param recNum The record number to read from.
     * 
     * @return The data read from the record store.
     */
    public static byte[] readRecord(String hostId, int recNum) {
        byte[] returnBuffer = null;
        RecordStore recordStore = null;

        try {
            // Opening with create=true means a read on a missing store creates an empty one.
            recordStore = RecordStore.openRecordStore(hostId, true); //create store if it does not exist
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
     * @param hostId Name of the record store to delete.
     */
    public static void deleteStore(String hostId) {
        try {
            RecordStore.deleteRecordStore(hostId);
        }
        catch(Exception ex) { }
    }

    /**
     * Helper method to read a record from a record store, and as a result
     * get an input stream for it, with which you can read the content
     * primitively (same as traditional FileIO with java objects).
     * 
     * @param hostId Name of the record store where to read the data from.
     * @param recNum The record number to read from.
     * 
     * @return The data read from the record store as a data input stream.
     */
    public static DataInputStream openInputStream(String hostId, int recNum) {
        DataInputStream dataInputStream = null;
        byte[] byteArray = readRecord(hostId, recNum);
        if (byteArray != null) {
            // A null result means the record or store could not be read; callers treat this as no
            // data.
            dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArray));
        }
        return dataInputStream;
    }
}
