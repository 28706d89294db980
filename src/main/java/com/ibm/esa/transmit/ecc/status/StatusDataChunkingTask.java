/*
 * Splits performance, PM and audit inventory files into gzip-compressed temporary chunks, each
 * holding at most 5 MiB of the original bytes. The inventory's data is replaced with the chunk
 * files in order, and the original files are kept in the "originalFiles" property. apply calls
 * splitFile once per file, and a null result makes apply return false before the inventory is
 * changed. Other data types pass through unchanged with true.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class StatusDataChunkingTask implements ITask {
  
  public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
  "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  public static final Logger logger = Logger.getLogger(StatusDataChunkingTask.class.getName());
  
  public StatusDataChunkingTask() {
    logger.setLevel(LogFactory.getJavaLogLevel());
  }
  
  private static int BUFFER_SIZE = 256*1024;  // 256K (smaller - longer, but less memory)
  /**
   * Limit on uncompressed input per chunk: 5 × 1024 × 1024 = 5,242,880 bytes.
   */
  private static final int chunkSize = 5 * 1024 *1024; //5M
  private static final String fileNameSuffix = ".file";
  
  public boolean apply(ICaseContext context) {
    ReportContext repContext = (ReportContext) context;
    ArrayList<File> fileList =  new ArrayList<File>();
    ArrayList<File> originalFiles =  new ArrayList<File>();
    Inventory statusData = (Inventory)repContext.getContent();
    String type = statusData.getDataType();
    
    if("data/status/performance".equals(type) || "PM".equals(type)
    		|| "data/status/audit".equals(type)) {
	    File[] files = (File[])statusData.getData();
	    for (File file : files){
	    	originalFiles.add(file);
	    	ArrayList<File> chunkedFileList = splitFile(file);
	    	// A file that could not be split fails the task and the data is left as it was.
	    	if (chunkedFileList == null) return false;
	    	fileList.addAll(chunkedFileList);
	    }
	    // The chunk list spans all files in input order. For example, files of 7 MiB and 3 MiB
	    // become three chunks: two from the first and one from the second.
	    statusData.setData(fileList.toArray(new File[]{}));
	    Dictionary props = statusData.getProperties();
	    props.put("originalFiles", originalFiles);
	    statusData.setProperties(props);
	    repContext.setContent(statusData);
    }
    return true;
  }


  protected ArrayList<File> splitFile(File file) {
    
    logger.fine("splitFile(): chunkSize = " + chunkSize + ", fileSize = " + file.length());
    // Ceiling division. A 12,582,912-byte file gives (12,582,912 + 5,242,879) / 5,242,880 = 3
    // chunks of 5, 5 and 2 MiB, and a file of exactly 10 MiB gives 2. An empty file gives 0, so it
    // adds no chunks.
    long numberOfChunks = (file.length() + chunkSize - 1) / chunkSize;
    ArrayList<File> chunks = new ArrayList<File>();
    FileInputStream fis = null;
    GZIPOutputStream os = null;
    try {
	    fis= new FileInputStream(file);
	    byte b[] = new byte[BUFFER_SIZE];
	    int n;
	    for (int i = 0 ; i< numberOfChunks; i++){
	      // Temp names use the original name plus "_" as prefix and ".file_" plus the chunk index
	      // as suffix.
	      chunks.add(i, File.createTempFile(file.getName()+"_", fileNameSuffix + "_" + i));
	      /* always delete the temporary files */
	      chunks.get(i).deleteOnExit();
	      os = new GZIPOutputStream(new FileOutputStream(chunks.get(i)));
	      int maxReadBytes = chunkSize ;
	      // Each read is capped by the bytes left in this chunk, so a chunk never takes more than
	      // chunkSize bytes; end of file ends the last, shorter chunk.
	      while (maxReadBytes > 0 && (n=fis.read(b,0,Math.min(b.length, maxReadBytes))) != -1 ){
	        os.write(b,0,n);
	        maxReadBytes -= n;
	      }
	      os.close();
	      // Cleared after closing so the finally block only closes a stream left open by an
	      // exception.
	      os = null;
	    }
    } catch (IOException e) {
      // On an IOException no chunk list is returned, so no part of the file stands in for all of it.
      logger.log(Level.WARNING, "Unexpected exception", e);
      chunks = null;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch(IOException e) {
          logger.log(Level.WARNING, "Unexpected exception", e);
        }
      }
      if (os != null) {
        try {
          os.close();
        } catch(IOException e) {
          logger.log(Level.WARNING, "Unexpected exception", e);
        }
      }
    }
    return chunks;
  }
}
