/*
 * Reads a text listing of paths, either as a plain file or as the first entry of a zip archive,
 * and replays it into a PathWalker as though a directory tree were being walked. A header line
 * starts a new entry, continuation lines extend a long path, and other lines are collected into
 * the paths list of the current entry. The previous entry is passed to visitPath only when the
 * next header arrives. A cache of open directories, newest first, drives postVisitDirectory once a
 * later path lies outside them and again at the end. A TERMINATE result from the walker stops the
 * replay.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathListReader 
{

	private static Logger logger = 
			LoggerFactory.getLogger(PathListReader.class.getName());
	
	/**
	 * Replaced with a fresh list at each header line, so getPaths returns only the lines gathered
	 * for the latest entry, and null before any header is read.
	 */
	private List<String> paths = null;
	
	private PathWalker walker = null;

	private static final String[] messages = 
	{
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
			decryptString(toObfuscatedChars("")),
	};
	
	public PathListReader(PathWalker walker)
	{
		this.walker = walker;
	}
	
	public void readPathList(final String path)
	{		
		List<String> pathCache = new ArrayList<>();
		FileInputStream fis = null;
		ZipInputStream inputStream = null;
		BufferedReader br = null;
		
		boolean createdRoot = false;
		
		// Declared outside the try so the error handler can log the line being read when the
		// failure happened.
		String line = null;
		
		// message logged when closing the streams fails
		String closeError = messages[13];
		
		try 
		{
			fis = new FileInputStream(path);
			
			// For archive input only the first entry is read; an archive with no entries reaches
			// the error handler with line set to the thrown message.
			if (path.toLowerCase().endsWith(messages[4]))
			{
				inputStream = new ZipInputStream(fis);
				
				if (inputStream.getNextEntry() != null)
				{
					br = new BufferedReader(new InputStreamReader(inputStream, messages[8]));
				} else throw new Exception(line = messages[10]);
			}
			else br = new BufferedReader(new InputStreamReader(fis, messages[0]));
			
			String workString, buffer = null;
			boolean multiline = false;
			
			FileVisitResult result = null;
			
			readLoop: while ((line = br.readLine()) != null)
			{
				// Lines of ten characters or fewer are skipped entirely.
				if (line.length() > 10)
				{
					if (line.startsWith(messages[3]))
					{
						multiline = true;
						
						// The first nine characters of header and continuation lines are a prefix
						// that is cut off before use.
						workString = line.substring(9);
						
						// A pending entry is finished only now, because continuation lines could
						// still have extended it until this header arrived.
						if (buffer != null)
						{
							final boolean isDirectory = buffer.endsWith(messages[6]);
							
							buffer = buffer.substring(0, buffer.lastIndexOf(""));
							
							result = walker.visitPath(Paths.get(buffer), isDirectory, false);
							
							if (result.equals(FileVisitResult.TERMINATE)) 
							{
								break;
							}
							
							// leave the cached directories that the new path is not inside of
							for (Iterator<String> it = pathCache.iterator(); it.hasNext();)
							{
								String pathToCheck = it.next();
								
								if (			!workString.startsWith(pathToCheck+"") &&
										!workString.startsWith(pathToCheck+"")		)
								{
									// A directory leaves the cache once it is closed, even if the
									// walker then asks to stop.
									result = walker.postVisitDirectory(Paths.get(pathToCheck), null);
									
									it.remove();
									
									if (result.equals(FileVisitResult.TERMINATE))
									{
										break readLoop;
									}
								}
							}
							
							// New directories go to the front, so the cache runs innermost first
							// and the final loop closes them in that order.
							if (isDirectory)
								pathCache.add(0, buffer);
						}
						
						buffer = workString;
						
						paths = new ArrayList<>();
					}
					
					else if (line.startsWith(messages[2])) 
					{
						if (!createdRoot)
						{
							// The parent of the first entry is visited once as a directory before
							// any listed line is stored, acting as the root of the replay.
							walker.visitPath(Paths.get(buffer.substring(0, buffer.lastIndexOf(""))).getParent(), true, false);
							
							createdRoot = true;
						}
						
						multiline = false;
	
						paths.add(line);
					}
					
					else if (multiline)
					{
						buffer += line.substring(9);
					}
					
					else if (paths != null)	paths.add(line);
					else				logger.error(messages[5]+line);
				} 
			}
			
			// finish the last entry
			if (buffer != null && (result == null || !result.equals(FileVisitResult.TERMINATE)))
			{
				final boolean isDirectory = buffer.endsWith(messages[7]);
				
				buffer = buffer.substring(0, buffer.lastIndexOf(""));
				
				result = walker.visitPath(Paths.get(buffer), isDirectory, false);
			}
			
			// Remaining cached directories are closed only when the walk ended normally or the
			// walker was never called.
			if (result == null || result.equals(FileVisitResult.CONTINUE))
			{
				for(Iterator<String> it = pathCache.iterator();it.hasNext();)
				{
					String pathToProcess = it.next();
							
					result = walker.postVisitDirectory(Paths.get(pathToProcess), null);
					
					if (result.equals(FileVisitResult.TERMINATE)) 
					{
						break;
					}
				}
			}
			
			pathCache.clear();
			
			// Reached only on success, so a close failure afterwards is logged with the
			// success-path message.
			closeError = messages[9];
			
		} catch (Exception ex) 
		{
			logger.error(messages[14]+line, ex);
			MessageDialogs.showMessage(MessageDialog.ERROR, 
								messages[11], messages[12] + ex.getMessage());
			
			closeError = messages[1];
		} finally
		{
			// Closes the reader first, then the streams beneath it; if one close throws, the later
			// ones are skipped.
			try 
			{
				if (br != null)  br.close();
				if (inputStream != null) inputStream.close(); 
				if (fis != null) fis.close();
			} catch (IOException ex)
			{
				logger.error(closeError, ex);
			}
		}
	}
	
	/**
	 * Standalone entry point that prints a string built from the last entry of the message table
	 * and does not read any list.
	 */
	public static void main(String[] args)
	{
		final String fqn = messages[15];
		
		String localhost = fqn.substring(fqn.indexOf("")+1);
		String work = fqn.substring(0,fqn.indexOf(""));
		
		System.out.println(work.toUpperCase()+""+localhost);
	}
	
	
	public List<String> getPaths()
	{
		return paths;
	}
	/**
	 * A single-character input gets one extra XOR with a fixed character; inputs of other lengths
	 * pass through unchanged.
	 */
	private static char[] toObfuscatedChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] = (char) (chars[0] ^ '8');
		}
		return chars;
	}

	/**
	 * Copies the input, XORs each character with one of five fixed keys chosen by its index modulo
	 * 5, and returns the interned result.
	 */
	private static String decryptString(char[] chars)
	{
		final char[] start = chars;
		final char[] worker = new char[start.length];
		
		for (int i = 0; i < worker.length; i++) 
		{
			worker[i] = start[i];
		}
		
		for (int i = 0; i < worker.length; i++) 
		{
			char c = worker[i];
			
			switch (i % 5)
		{
			case 0:
				c = (char) (c ^ 'Y');
				break;
			case 1:
				c = (char) (c ^ ('/'));
				break;
			case 2:
				c = (char) (c ^ (0b10000 | 01));
				break;
			case 3:
				c = (char) (c ^ (0b100000 | 8));
				break;
			default:
				c = (char) (c ^ '8');
				break;
		}
			
			worker[i] = c;
		}
		
		return new String(worker).intern();
	}
}
