package DalroTro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Utility to handle protected files with protection level values.<p>
 * 
 * The level argument is 0 or 1 for protected files, which carry a header, and 2 for plain files.
 * Protection is only applied when the protection settings enable it.<p>
 */
public class SecureFileUtils
{
	/**
	 * Acceptable file header for protected files.
	 */
	public static final byte[] HEADER = {0x00, 0x52, 0x53, 0x42, 0x45, 0x4E, 0x43, 0x00} ;
	
	private static final Object LOCK = new Object();
	
	public static boolean hasProtectionHeader(String path) throws ProviderException {
	    InputStream fs = null;
	    
	    try
	    {
	    	fs = new FileInputStream(path);
	    	byte[] buffer = new byte[HEADER.length];
	    	int offset = 0;
	    	
	    	// Reads loop until the header is full, since a single read may return fewer bytes.
	    	while(offset < HEADER.length)
	    	{
	    		int read = -1;

	    		try
	    		{
	    			read = fs.read(buffer, offset, HEADER.length - offset);
	    		}
	    		catch (Exception ex)
	    		{
	    			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
	    		}
	    	
	    		// A file shorter than the header is treated as plain, not as an error.
	    		if (read <= 0)
	    		{
	    			// File is shorter than the header
	    			return false;
	    		}

	    		offset += read;
	    	}

	    	for(int i = 0; i < buffer.length; i++) 
	    	{
	    		if (HEADER[i] != buffer[i])
	    		{
	    			return false;
	    		}
	    	}

	    	return true;
	    }
	    catch (Exception ex)
	    {
	    	throw ErrorBuilder.create(ex, ErrorCategory.RSB);
	    }
	    finally
	    {
	    	// Close errors are ignored so they do not hide the result or the original exception.
	    	if (fs != null)
	    	{
	    		try
	    		{
	    			fs.close();
	    		}
	    		catch (Exception ex)
	    		{
	    		}
	    	}
	    }
	}
    
    /**
     * Input at levels 0 and 1 must start with the header, which is skipped before decoding; level
     * 2 reads the raw stream.
     */
    private static InputStream wrapInput(InputStream fs, FileProtectionSettings info, int level) throws ProviderException {
        // Skip the header if not in plain mode
        if(level != 2)
        {
        	try
        	{
        		fs.skip(HEADER.length);
        	}
        	catch (Exception ex)
        	{
        		throw ErrorBuilder.create(ex, ErrorCategory.RSB);
        	}
        }
        
	    switch(level)
	    {
	    case 0:
	    	return new ProtectedInputStream(fs, info.primaryCodec);
	    case 1:
	    	return new ProtectedInputStream(fs, info.secondaryCodec);
	    case 2:
	    	return new BufferedInputStream(fs);
	    default:
	    	throw ErrorBuilder.create(ErrorCategory.RSB, "Invalid file protection level");
	    }
	}
    
    /**
     * The header is written before the wrapper is created, so it is never encoded.
     */
    private static OutputStream wrapOutput(OutputStream stream, FileProtectionSettings fi, int level) throws ProviderException 
    {
		// Write the header if not in plain mode
        if(level != 2)
        {
	    	try
	    	{
	    		stream.write(HEADER, 0, HEADER.length);
	    	}
	    	catch (Exception ex)
	    	{
	    		throw ErrorBuilder.create(ex, ErrorCategory.RSB);
	    	}
        }
        
	    switch(level)
	    {
	    case 0:
	    	return new ProtectedOutputStream(stream, fi.primaryCodec);
	    case 1:
	    	return new ProtectedOutputStream(stream, fi.secondaryCodec);
	    case 2:
	    	return new BufferedOutputStream(stream);
	    default:
	    	throw ErrorBuilder.create(ErrorCategory.RSB, "Invalid file protection level");
	    }    	
    }

    /**
     * Reads a stream into a string.
     */
	public static String readText(InputStream reader, String enc_store) throws ProviderException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        InputStreamReader sr = null;

		try 
		{
			if (enc_store == null)
			{
				sr = new InputStreamReader(reader);
			}
			else
			{
				sr = new InputStreamReader(reader, enc_store);
			}
			int read;

			// Reads in 8192-char blocks until end of stream; the reader is closed afterwards,
			// which also closes the input.
			while ((read = sr.read(buffer, 0, buffer.length)) != -1) 
			{
			    builder.append(buffer, 0, read);
			}
		} 
		catch (Exception ex) 
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		} 
		finally 
		{
			try 
			{
				if (sr != null)
				{
					sr.close();
				}
			} 
			catch (IOException ex) 
			{
			}
		}

		return builder.toString();
	}
	
	/**
	 * Writes a range of a buffer to a stream and closes the stream.
	 */
	public static void writeBytes(OutputStream fs, byte[] data, int start, int length) 
		throws ProviderException	{

		try
		{
			fs.write(data, start, length);
		}
		catch (Exception ex)
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		}
		finally
		{
			try
			{
				fs.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

    /**
     * Writes a string to a stream.
     */
	public static void writeText(OutputStream os, String text, String enc_store) throws ProviderException {
        OutputStreamWriter sw = null;

		try {
			if (enc_store == null)
			{
				sw = new OutputStreamWriter(os);
			}
			else
			{
				sw = new OutputStreamWriter(os, enc_store);
			}
			
            // Closing the writer flushes it and also closes the underlying stream.
            sw.write(text);
		} catch (Exception ex) {
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		} finally {
			try {
				if (sw != null) {
					sw.close();
				}
			} catch (IOException ex) {
			}
		}
	}


    /**
     * Opens the specified path for reading through the context's file system and applies the protection
     * level detected from the file header.
     */
	public static InputStream openInput(ServiceContext context, String path, int format) throws ProviderException {
		try
		{
	        FileProtectionSettings sd = ConnectionStringParser.getProtectionSettings(context);

	        // Don't allow other formats for this file
	        if (!sd.enabled)
	        {
	        	format = 2;
	        }

	        // Check for the header at the beginning of the file
		    if (SecureFileUtils.hasProtectionHeader(path))
		    {
	        	if (format == 2)
		        {
		        	// A protected file cannot be read in plain mode
	        		throw ErrorBuilder.create(ErrorCategory.RSB, "Cannot read protected file in public mode");
		        }
		    }
		    else
		    {
		    	// Only allow plain mode for this file
		    	format = 2;
		    }
	        
		    return wrapInput(ConfigReader.getFileSystem(context).openRead(path, "r", false), sd, format);
		}
		catch (Exception ex)
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		}
	}

	public static InputStream openInputWithLevel(FileProtectionSettings sd, String path, int format) throws ProviderException {        
		try
		{
	        // Don't allow other formats for this file
	        if (!sd.enabled)
	        {
	        	format = 2;
	        }

	        // Check for the header at the beginning of the file
		    if (SecureFileUtils.hasProtectionHeader(path))
		    {
	        	if (format == 2)
		        {
		        	// A protected file cannot be read in plain mode
	        		throw ErrorBuilder.create(ErrorCategory.RSB, "Cannot read protected file in public mode");
		        }
		    }
		    else
		    {
		    	// Only allow plain mode for this file
		    	format = 2;
		    }

	        // First grab the input stream from the specified path
	        String fullpath = ConfigReader.getFullPath(path);
	        FileInputStream fs = null;
		    try 
		    {
		    	fs = new FileInputStream(fullpath);
		    } 
		    catch (Exception e) 
		    {
		        throw ErrorBuilder.create(ErrorCategory.RSB, "Unable to open file for read: " + ConfigReader.getErrorMessage(e));
		    }
	        
		    // Now per the protection level, attach the matching stream wrapper
		    return wrapInput(fs, sd, format);
			
		}
		catch (Exception ex)
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		}
	}
	
    /**
     * Opens the specified path for writing through the context's file system. If append is set then the file
     * is opened with "fw+" instead of "fw"; appending is only allowed for plain files.
     */
	public static OutputStream openOutput(ServiceContext context, String path, int format, boolean append) throws ProviderException {
		try 
		{
	        // Append is refused before any setting is read, because protected data cannot be
	        // appended after a header.
	        if (append && format != 2)
	        {
	        	throw ErrorBuilder.create(ErrorCategory.RSB, "Cannot append to protected files");
	        }
	    
	        FileProtectionSettings sd = ConnectionStringParser.getProtectionSettings(context);
	        
	        // Don't allow other formats for this file
	        if (!sd.enabled)
	        {
	        	format = 2;
	        }

			// "fw+" appends; the last argument is true only for a fresh write.
			return wrapOutput(ConfigReader.getFileSystem(context).openWrite(path, (append) ? "fw+" : "fw", !append), sd, format);
		}
		catch (Exception ex)
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		}
	}

	public static OutputStream openOutputWithLevel(FileProtectionSettings fi, String path, int format, boolean append) throws ProviderException {
        // Append is only allowed with plain files
        try 
        {
	        if (append && format != 2)
	        {
	        	throw ErrorBuilder.create(ErrorCategory.RSB, "Cannot append to protected files");
	        }
	    
	        // Don't allow other formats for this file
	        if (!fi.enabled)
	        {
	        	format = 2;
	        }

		    String fullpath = ConfigReader.getFullPath(path);
		    // FileOutputStream appends when append is true, otherwise it truncates the file.
		    return wrapOutput(new FileOutputStream(fullpath, append), fi, format);
        }
		catch (Exception ex)
		{
			throw ErrorBuilder.create(ex, ErrorCategory.RSB);
		}
	}
	
	/**
	 * Reads an entire file into a byte array.
	 */
	public static byte[] readBytes(ServiceContext context, String path, int format) throws ProviderException
	{
        InputStream fs = openInput(context, path, format);
        // The stream from openInput is passed straight on and not closed here.
        return ConfigReader.readAllBytes(fs);
	}

    /**
     * Reads an entire file using the specified encoding, or the platform default if the encoding is null.
     */
	public static String readFileText(FileProtectionSettings fi, String path, int format, String encoding) throws ProviderException {
        InputStream fs = SecureFileUtils.openInputWithLevel(fi, path, format);
		return SecureFileUtils.readText(fs, encoding);
	}

    /**
     * Writes a range of an array of bytes to a file with the specified protection level.
     */
	public static void writeFileBytes(ServiceContext context, byte[] data, String path, int format, boolean append, int offset, int length) throws ProviderException {
        OutputStream fs = SecureFileUtils.openOutput(context, path, format, append);
		
		SecureFileUtils.writeBytes(fs, data, offset, length);
	}

    /**
     * Write text to a file. If the file is appended to and lf is set, a line separator is added to the text.
     */
	public static void writeFileText(ServiceContext context, String data, String path, int format, boolean append, String enc_store, boolean lf) throws ProviderException {
    	// The line separator is added only when appending with lf set, defaulting to "\r\n".
    	if (lf && append)
    	{
    		data += ConfigReader.getSetting("line.separator", "\r\n");
    	}

        // Get the output stream of the file
        OutputStream fs = SecureFileUtils.openOutput(context, path, format, append);

		SecureFileUtils.writeText(fs, data, enc_store);
	}
	
	public static void writeFileTextWithLevel(FileProtectionSettings fi, String data, String path, int format, boolean append, String enc_store, boolean lf) throws ProviderException {
    	if (lf && append)
    	{
    		data += ConfigReader.getSetting("line.separator", "\r\n");
    	}

        // Get the output stream of the file
        OutputStream fs = SecureFileUtils.openOutputWithLevel(fi, path, format, append);

		SecureFileUtils.writeText(fs, data, enc_store);
	}
	
	/*
	 * The following methods standardize the defaults for reading/writing binary and text files.
	 */

	public static String readFileTextDefault(FileProtectionSettings fi, String path, int format) throws ProviderException {
		return SecureFileUtils.readFileText(fi, path, format, null);
	}

	public static void writeFileBytesDefault(ServiceContext context, byte[] data, String path, int format)  throws ProviderException {
		// Writes the whole array and overwrites the file.
		SecureFileUtils.writeFileBytes(context, data, path, format, false, 0, data.length);
	}

	public static void writeFileTextUtf8(ServiceContext context, String data, String path, int format, boolean append) throws ProviderException {
		SecureFileUtils.writeFileText(context, data, path, format, append, "utf-8", true);
	}
	
	public static void writeFileTextUtf8WithLevel(FileProtectionSettings fi, String data, String path, int format, boolean append) throws ProviderException {
		SecureFileUtils.writeFileTextWithLevel(fi, data, path, format, append, "utf-8", true);
	}
	
	/**
	 * Writes file text in the specified encoding.
	 */
	public static void writeFileTextWithCharset(FileProtectionSettings fi, String data, String path, int format, boolean append, String enc_store) throws ProviderException {
		SecureFileUtils.writeFileTextWithLevel(fi, data, path, format, append, enc_store, true);
	}
	
	public static void writeFileTextDefault(FileProtectionSettings fi, String data, String path, int format, boolean append) throws ProviderException {
		writeFileTextWithCharset(fi, data, path, format, append, "utf-8");
	}
	
}
