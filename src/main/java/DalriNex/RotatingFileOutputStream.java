package DalriNex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that splits its output into multiple files of fixed size.
 */
class RotatingFileOutputStream extends OutputStream
{
   OutputStream fileOut = null;
   private boolean overwrite = false;
   private String fileName = "";
   private long maxSize = 0;
   private long bytesWritten = 0;
   private int fileIndex = 0;

   /**
    * Creates a new <tt>RotatingFileOutputStream</tt> using the specified file
    * name as the base of the files it writes to. When a maximum size is set,
    * the question marks in the file name are replaced with the zero-padded
    * file index, for ex. data?.txt -> data0.txt, data1.txt, etc.
    * 
    * @param fileName File name for <tt>FileOutputStream</tt>.
    * @param maxSize Maximum size in bytes of a single file written by this
    * stream. Set to 0 for no limit.
    * @param overwrite Overwrite an existing file.
    * @throws ExtensionException if the file exists and overwrite is false, or
    * could not be created.
    */
   public RotatingFileOutputStream(String fileName, long maxSize, boolean overwrite)
      throws ExtensionException
   {
      super();

   	// Rotation needs a '?' in the name; without one, maxSize is forced to 0 and a single unlimited
   	// file is written.
   	this.maxSize = (maxSize > 0 && fileName.indexOf("?") < 0) ? 0 : maxSize;
   	this.fileName = fileName;
      this.overwrite = overwrite;
      // The field keeps the '?' pattern; openFile substitutes the index into its own parameter on
      // every call.
      openFile(fileName);
   }
   
   private void openFile(String fileName) throws ExtensionException
   {
      try
      {
         // The previous file is closed before the next one opens; a close failure is reported with
         // code 304.
         if (fileOut != null)
            fileOut.close();
      }
      catch (IOException e)
      {
      	throw new ExtensionException(
      	   304,
               "Error closing file \"" + fileName + "\".");
      }

      bytesWritten = 0;

      // If max size is specified, replace question marks with a number  
      if (maxSize > 0 && fileName.indexOf("?") >= 0)
      {
         // Only the first run of consecutive '?' is replaced, and its length is a minimum width,
         // not a cap. For example, data??.txt gives data00.txt through data99.txt, then
         // data100.txt.
         int pos = fileName.indexOf("?");
         int width = 0;
         for (int i = pos; i < fileName.length(); i++)
            if (fileName.charAt(i) == '?')
               width++;
            else
               break;

         String num = "" + fileIndex;
         while (width > num.length())
            num = "0" + num;

         fileName = fileName.substring(0, pos) + num
            + fileName.substring(pos + width);

         // The index advances only when a number was substituted.
         fileIndex++;
      }

      // Existence is checked for each rotated file. With overwrite off, writing fails mid-stream
      // at the first rotated name that already exists.
      boolean exists = new java.io.File(fileName).exists();
      if (overwrite || !exists)
      {
         try
         {
            fileOut = new BufferedOutputStream(new FileOutputStream(fileName));
         }
         catch (IOException e)
         {
            throw new ExtensionException(
               3,
               "Cannot create file \"" + fileName + "\".");
         }
      }
      else
      {
         throw new ExtensionException(
            8,
            "File \"" + fileName
               + "\" exists and Overwrite is set to false.");
      }
   }
   
   @Override
   public void write(byte[] b) throws IOException
   {
      write(b, 0, b.length);
   }

   @Override
   public void write(byte[] b, int off, int len) throws IOException
   {
      if (b == null)
         throw new NullPointerException();
      else if ((off < 0) || (off > b.length) || (len < 0) ||
          ((off + len) > b.length) || ((off + len) < 0))
         throw new IndexOutOfBoundsException();
      else if (len == 0)
         return;
      
      while (len > 0)
      {
         int writeLen = len;
         // Each chunk is capped at the room left. For example, with maxSize 100, bytesWritten 90
         // and len 25, it writes 10, rotates, then writes 15.
         if (maxSize > 0)
            writeLen = (int)Math.min(len, maxSize - bytesWritten);
         
         fileOut.write(b, off, writeLen);
         off += writeLen;
         len -= writeLen;
         bytesWritten += writeLen;         
         // Rotation happens as soon as a file is full, so a write ending exactly at maxSize
         // already opens the next, possibly empty, file.
         if (maxSize > 0 && bytesWritten >= maxSize)
         {
            openFile(fileName);
         }
      }
   }

   @Override
   public void flush() throws IOException
   {
      fileOut.flush();
   }

   @Override
   public void close() throws IOException
   {
      fileOut.close();
   }

   @Override
   public void write(int b) throws ExtensionException
   {
      // Single-byte writes rotate lazily, just before the byte that would overflow.
      if (maxSize > 0 && bytesWritten >= maxSize)
         openFile(fileName);
      
      try
      {
         fileOut.write(b);
      }
      catch (IOException e)
      {
         // Any write failure here is reported as code 3 with the pattern name.
         throw new ExtensionException(
            3,
            "Cannot create file \"" + fileName + "\".");
      }
      bytesWritten++;
   }   
   
   /**
    * Returns the index that will be used in the next rotated file.
    */
   public int getFileIndex()
   {
      return fileIndex;
   }
}
