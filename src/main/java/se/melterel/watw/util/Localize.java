package se.melterel.watw.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Localize
 *
 * Localize is a utility class that loads all different languages once, and then delivers strings
 * with specified id.
 */
public class Localize implements Labels{

  /** En */
  public static final int ENGLISH   = 0;
  /** De */
  public static final int GERMAN    = 1;
  /** ES */
  public static final int SPANISH   = 2;
  /** FR */
  public static final int FRENCH    = 3;
  /** IT */
  public static final int ITALIAN   = 4;
  /** ZHS */
  public static final int CHINESESIMPLIFIED = 5;
  /** ZHT-HK */
  public static final int CHINESETRADHK = 6;
  /** ZHT-TW */
  public static final int CHINESETRADTW = 7;

  // file index for specifying the language files in resource directory.
  public static final int LANGUAGE_NAME                 = 0;
  public static final int LANGUAGE_SYSTEM_LABEL         = 1;
  public static final int CITY_FILE                     = 2;
  public static final int DIST_FILE                     = 3;
  public static final int LAND_FILE                     = 4;

  /**
   * Set once from the file list in the constructor. Five files are listed, so valid language
   * indices are 0..4.
   */
  public final int NUMBEROFAVAILABLELANGUAGES;

  // hard coded amount of label.
  public static final int NUMBEROFAVAILABLETEXTLABELS   = 961;
  // The current selected language
  private int               CurrentLanguage             = ENGLISH;
  // Loaded labels.
  private String [][]       textLabels;

  // Record store variables.
  private RecordStore recordStore;
  /**
   * Name of the MIDP record store. Record 1 holds the chosen language.
   */
  private static final String RECORD_STORE = "WATW-lang";
	/**
	 * Static, so it is shared by all Localize instances. It holds the LANGUAGE_SYSTEM_LABEL string
	 * of the current language, which is what is written to and read back from the record store.
	 */
	private static String lang;


  /**
   * Create an Localize object that loads all available lanaguges.
   */
  public Localize() {
   // The order must match the language constants, because position i becomes textLabels row i. For
   // example, lang_de.dat must stay second for GERMAN (1). CHINESESIMPLIFIED, CHINESETRADHK and
   // CHINESETRADTW have no file here.
   String tFiles[] = {"lang_eng.dat",
                 "lang_de.dat",
                 "lang_es.dat",
                 "lang_fr.dat",
                 "lang_it.dat"};
    NUMBEROFAVAILABLELANGUAGES = tFiles.length;
    loadLanguages(tFiles);
  }


  /**
   * Load all avaialable languages from resource directory.
   *
   * Loads all languages from specified resource directory.
   */
  private void loadLanguages(String[] LanguageFiles) {
    // Each row has room for 961 labels, indexed by the label ids.
    textLabels = new String[LanguageFiles.length][NUMBEROFAVAILABLETEXTLABELS];
    for (int i=0; i<LanguageFiles.length; i++) {
      textLabels[i] = IOUtil.getSeparatedText("/"+LanguageFiles[i], "UTF8", NUMBEROFAVAILABLETEXTLABELS);
    }
  }



 /**
  * Maps a locale such as "en-US" or "zh-TW" to a language constant, or returns -1 if unknown. The
  * full Chinese codes are checked before the two-letter prefixes, so "zh-CN" and "zh-TW" are not
  * taken by the "zh" rule. Language must be non-null with at least two characters, or substring
  * throws.
  */
 public int existLanguage(String Language){

	  String StrL = Language;
	  String StrS = StrL.substring(0,2);

	  //Full locale codes for the Chinese variants
	  if (StrL.equals("zh-CN")) return CHINESESIMPLIFIED;
	  if (StrL.equals("zh-HK")) return CHINESETRADHK;
	  if (StrL.equals("zh-TW")) return CHINESETRADTW;


	  if (StrS.equals("en")) return ENGLISH;
	  if (StrS.equals("de")) return GERMAN;
	  if (StrS.equals("es")) return SPANISH;
	  if (StrS.equals("fr")) return FRENCH;
	  if (StrS.equals("it")) return ITALIAN;

	  //Some made up 2 character codes that are not recognized by java
	  //xx = English
	  if (StrS.equals("xx")) return ENGLISH;
	  if (StrS.equals("zs")) return CHINESESIMPLIFIED;
	  if (StrS.equals("zh")) return CHINESETRADHK;
	  if (StrS.equals("zt")) return CHINESETRADTW;
	  if (StrS.equals("zc")) return CHINESETRADTW;

	  return -1;
  }




  /**
   * Get current language
   */
  public int getCurrentLanguage() {
    return CurrentLanguage;
  }


  /**
   * Set language to the next language in the language list.
   *
   */
  public void nextLanguage() {
    // Wraps to ENGLISH after the last loaded language. Unlike setCurrentLanguage, this updates
    // neither lang nor the record store.
    CurrentLanguage++;
    if (CurrentLanguage >= NUMBEROFAVAILABLELANGUAGES)
      CurrentLanguage = ENGLISH;
  }


  /**
   * Set a new language
   *
   * @param Language the select language
   * @return previous language
   */
  public int setCurrentLanguage(int Language) {
    // Indices outside 0..NUMBEROFAVAILABLELANGUAGES-1 leave everything unchanged and return -1.
    // This includes CHINESESIMPLIFIED, CHINESETRADHK and CHINESETRADTW returned by existLanguage.
    int OldLanguage = -1;
    if (Language >= 0 && Language < NUMBEROFAVAILABLELANGUAGES) {
      OldLanguage = CurrentLanguage;
      CurrentLanguage = Language;
      // lang must be set before storing, since writeRMS and updateRMS serialise this field.
      lang = getLabel(LANGUAGE_SYSTEM_LABEL);
    	// openRMS is true only when a record already exists. In that case record 1 is overwritten;
    	// otherwise the first record is added.
    	if (openRMS()) {
        updateRMS();
      }
      else {
        writeRMS();
      }
      closeRMS();
    }
    return OldLanguage;
  }

  /**
   * Get a specific string.
   *
   * @param Language
   * @param Textlabel
   * @return the textlabel defined by the integer Textlabel
   */
  public String getLabelByLang(int Language, int Textlabel){

      if (Textlabel >= 0 && Textlabel < NUMBEROFAVAILABLETEXTLABELS) {
          // Language is not range-checked here. It must be 0..NUMBEROFAVAILABLELANGUAGES-1, or the
          // array access throws.
          return textLabels[Language][Textlabel];
      } else {
          return null;
      }

  }

  /**
   * Get a specific string.
   *
   * @param Textlabel
   * @return the textlabel defined by the integer Textlabel
   */
  public String getLabel(int Textlabel) {
  	if (Textlabel >= 0 && Textlabel < NUMBEROFAVAILABLETEXTLABELS) {
  		return textLabels[CurrentLanguage][Textlabel];
  	}
  	else {
  		return null;
  	}
  }

  /**getAndSetLang
   *
   */
  public boolean getAndSetLang(){
  	// Restores the stored language, or falls back to the device locale, and returns true when a
  	// language was set. The stored string is a LANGUAGE_SYSTEM_LABEL value, so restoring works
  	// only if that label starts with a code existLanguage recognises.
  	boolean retVal = false;
  	if (openRMS()) {
      // Reached only when the store holds a record, so record 1 is present.
      readRMS();
      if (null == lang) {
        retVal = setLangFromLocale();
        if (retVal)
          writeRMS();
      }
      else
      {
        int lng = existLanguage(lang);
        if (lng >= 0) {
          // setCurrentLanguage opens the store again. MIDP counts nested opens, so its close
          // leaves the store open until the closeRMS below.
          setCurrentLanguage(lng);
          retVal = true;
        }
      }
    }
    else
    	retVal = setLangFromLocale();
  	closeRMS();
  	return retVal;
  }

  /**setLangFromLocale
   *
   */
  public boolean setLangFromLocale(){
  	boolean retVal = false;
  	// existLanguage calls substring on this value, so the locale property must be present.
  	int lng = existLanguage(System.getProperty("microedition.locale"));
  	if (lng >= 0) {
  		setCurrentLanguage(lng);
		retVal = true;
  	}
  	return retVal;
  }

  /** openRMS
   *
   * Opens the record store.
   *
   * Creates it to save a user selected language.
   */
  private boolean openRMS(){
    // Returns true only if the store opened and holds at least one record. A newly created, empty
    // store gives false.
    boolean returnValue = false;

    //--- Try to open/create a Record Store
    try {
          // Open up the record store
          recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
    } catch (RecordStoreException rse) {
          // Unknown error while trying to open the record-store.
          System.err.println("Could not open recordstore, unable to retreive stored values!");
          System.err.println(rse);
          rse.printStackTrace();
    }

     //--- Get the number of records in the store.
    try {
      int numRec = recordStore.getNumRecords();

      if(numRec > 0)
            returnValue = true;
      else
        returnValue = false;

    } catch (RecordStoreNotOpenException rse) {
      // The Record Store was not open when tried to be used... Should not happen.
      System.err.println("RecordStore was not open...");
      System.err.println(rse);
      rse.printStackTrace();
    }

    return returnValue;
  }


   /** closeRMS
   *
   * Closes the record store.
   *
   */
  private void closeRMS(){
    // Close the record store
    try {
      recordStore.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }


   /** writeRMS
   *
   * Write the current language to the preferred language record in the RMS.
   *
   */
  private void writeRMS(){
    // Create new arrays
    ByteArrayOutputStream strmBytes = new ByteArrayOutputStream(); // Stream which will hold bytes
    DataOutputStream strmDataType = new DataOutputStream(strmBytes); // Wrapper to convert from byte to any datatype

    //--- Write the datas to the streams
    try
    {
    	// writeUTF stores a two-byte length followed by the encoded characters. readRMS reads it
    	// back with readUTF.
    	strmDataType.writeUTF(lang);

      strmDataType.flush();
    }
    catch (IOException e)
    {
      System.err.println("Unexpected exception while writing data to stream...");
      System.err.println(e);
      e.printStackTrace();
    }

    //--- Now save it into the recordstore, as a new record!
    // Convert it from stream type to a byte array, which can be saved.
    byte[] record = strmBytes.toByteArray();

    // The first record added to a store gets ID 1, which is the ID readRMS and updateRMS address.
    try
    {
      // Add as a new record to the record store
      recordStore.addRecord(record,0,record.length);
    }
    catch (RecordStoreFullException rse)
    { // No room to save more
      System.err.println(rse);
      rse.printStackTrace();
      }
    catch (RecordStoreNotOpenException rse)
    { // Record store were not open
      System.err.println(rse);
      rse.printStackTrace();
    }
    catch (RecordStoreException rse)
    {
      // Unkown record store error
      System.err.println(rse);
      rse.printStackTrace();
    }
  }


  /** readRMS
   *
   * Reads the selected language from the RMS, if there are any.
   */
  private void readRMS() {
    // First fetch buffer size.
    int size = 50;
    try
    {
      // getSize covers the whole store, so it is at least the size of record 1. The value 50 is
      // used if the size cannot be read.
      size = recordStore.getSize();
    } catch (RecordStoreException e)
    {
    }

    // Create new arrays
    byte[] recData = new byte[size];  // Buffer to hold data
    ByteArrayInputStream strmBytes = new ByteArrayInputStream(recData); // Stream which will hold the bytes
    DataInputStream strmDataType = new DataInputStream(strmBytes); // Wrapper to convert from byte to any datatype

    try
    {
      // Record IDs start at 1, so this is the first record ever added.
      recordStore.getRecord(1,recData,0); // Put the first record into the byte-array (record id, array to populate, offset in array)
    }
    catch (RecordStoreNotOpenException rse) { // The record was not opened
      System.err.println(rse);
      rse.printStackTrace();
    }
    catch (RecordStoreException rse) { // Unknown error
     System.err.println(rse);
     rse.printStackTrace();
    }

    try
    {
        // readUTF follows the length prefix, so unused bytes at the end of the buffer are ignored.
        lang = strmDataType.readUTF(); // Read the stored language string
        strmBytes.close();
        strmDataType.close();
    }
    catch (IOException e)
    {
        System.err.println("Unexpected exception while reading from stream...");
        System.err.println(e);
        e.printStackTrace();
    }
  }


  /** updateRMS
   *
   * Updates the default language of the application.
   */
  private void updateRMS(){
    // Create new arrays
    ByteArrayOutputStream strmBytes = new ByteArrayOutputStream();  // Stream which will hold bytes
    DataOutputStream strmDataType = new DataOutputStream(strmBytes); // Wrapper to convert from byte to any datatype

    try
    {
    	strmDataType.writeUTF(lang);

      strmDataType.flush();
    }
    catch (IOException e)
    {
      System.err.println("Unexpected exception while writing to stream...");
      System.err.println(e);
      e.printStackTrace();
    }
    // Convert from Stream to byte[] to be able to save it
    byte[] record = strmBytes.toByteArray();

    try
    {
      // Replace the data of the first record
      recordStore.setRecord(1,record,0,record.length); // record id, array containing new data, array offset, number of bytes
    }
    catch (RecordStoreFullException rse)
    { // not enough free space
      System.err.println(rse);
      rse.printStackTrace();
    }
    catch (RecordStoreNotOpenException rse)
    { //  was not open
      System.err.println(rse);
      rse.printStackTrace();
    }
    catch (InvalidRecordIDException rse)
    { // recordstore id invalid/not exists
      System.err.println(rse);
      rse.printStackTrace();
    }
    catch (RecordStoreException rse)
    { // Unknown error
      System.err.println(rse);
      rse.printStackTrace();
    }
  }

}
