import com.dec.vt.lib.EventDB;

import java.io.File;

/**
 * A directory and a file pattern; toString joins and normalizes them.
 */
class Filter
{

	String m_directory;
	String m_filter;

	public static String FILESEP;

	/**
	 * Chosen once at class load. Remote paths use "/" whatever the local separator is.
	 */
	static
	{
		// remote paths always use forward slashes
		if(ProgramModel.getInstance().runningRemotely())
		{
			FILESEP = "/";
		}
		else
		{
			FILESEP = String.valueOf(File.separatorChar);
		}
	}

	public Filter(String directory, String filter)
	{
		m_directory = directory;
		m_filter = filter;
	}

	public String toString()
	{
		// An empty directory gives "[]" on VMS and the bare pattern elsewhere, without
		// normalizing.
		if(m_directory.equals(""))
		{
			if(BasicUtils.isVMS())
			{
				return "[]";
			}
			else
			{
				return m_filter;
			}
		}

		String finalString;

		// checks to see that there is not already a {direct}:NAME or {dir}]NAME
		if(m_directory.charAt(m_directory.length() - 1) == '/' ||
		   m_directory.charAt(m_directory.length() - 1) == ':' ||
		   m_directory.charAt(m_directory.length() - 1) == ']')
		{
			finalString = m_directory + m_filter;
		}
		else
		{
			finalString = m_directory + FILESEP + m_filter;
		}

		return normalizeDirectory(finalString);
	}

	// Removes . and .. components and doubled separators from the translated
	// path, and merges VMS directory specifications.
	public static String normalizeDirectory(String thePath)
	{
		int indexChar;
		int index;
		String tempResult;

		EventDB eventDB = ProgramModel.getEventDB();
		tempResult = eventDB.TranslatePath(thePath);

		do
		{
			indexChar = tempResult.lastIndexOf(FILESEP + "..");
			if(indexChar > 0)
			{
				index = tempResult.lastIndexOf(FILESEP, indexChar - 1);
				if(index == -1)
				{
					break;
				}
				tempResult = tempResult.substring(0,index + 1) + 
					tempResult.substring(indexChar + 3);
			}
		} while(indexChar > 0);

		do
		{
			indexChar = tempResult.lastIndexOf("." + FILESEP);
			if(indexChar > 0)
			{
				index = tempResult.lastIndexOf(FILESEP, indexChar - 1);
				if(index == -1)
				{
					break;
				}
				tempResult = tempResult.substring(0,index + 1) + 
					tempResult.substring(indexChar + 2);
			}
			else if(indexChar == 0)
			{
				tempResult = tempResult.substring(indexChar + 2);
			}
		} while(indexChar != -1);
	
		do
		{	
			indexChar = tempResult.lastIndexOf(FILESEP + FILESEP);
			if(indexChar > 0)
			{
				tempResult = tempResult.substring(0,indexChar) + 
					tempResult.substring(indexChar + 1);
			}
		} while(indexChar > 0);

		do
		{
			indexChar = tempResult.lastIndexOf("][");
			if(indexChar > 0)
			{
				tempResult = tempResult.substring(0,indexChar) + "." + 
					tempResult.substring(indexChar + 2);
			}
		} while(indexChar > 0);

		do
		{
			indexChar = tempResult.lastIndexOf(".-]");
			if(indexChar > 0)
			{
				index = tempResult.lastIndexOf(".", indexChar - 1);
				if(index == -1)
				{
					break;
				}
				tempResult = tempResult.substring(0,index) + 
					tempResult.substring(indexChar + 2);
			}
		} while(indexChar > 0);

		return tempResult;
	}

	/**
	 * Strips trailing components until an existing directory remains. The first stripped component
	 * becomes the tag, and myTag is used when none was stripped or it is empty. For example,
	 * "/a/b/x*" with "/a/b" existing gives "/a/b/" and "x*".
	 */
	public static Filter parseString(String incomingPath, String myTag)
	{	
		String finalTag;
		String finalPath;
		int index;

		EventDB eventDB = ProgramModel.getEventDB();

		finalPath = normalizeDirectory(incomingPath);

		finalTag = null;
		while(!finalPath.equals(FILESEP) && !finalPath.equals("") &&
			!Util.directoryExists(eventDB, finalPath))
		{
			// skip the trailing separator of the path
			int searchFrom = finalPath.length() - 2;

			// Paths of two characters or fewer have nothing left to strip.
			if(searchFrom <= 0) // break if we're at the beginning of a path and still no ok
			{
				break;
			}
			
			// Later separator kinds are tried only when no earlier kind is found before
			// searchFrom.
			index = finalPath.lastIndexOf('/',searchFrom);
			if(index == -1)
			{
				index = finalPath.lastIndexOf('\\',searchFrom);
			}
			// need this to fix something like [foo.bar]foobar
			if(index == -1)
			{
				index = finalPath.lastIndexOf(']',searchFrom);
			}
			if(index == -1)
			{
				index = finalPath.lastIndexOf(':',searchFrom);
			}
			if(index != -1)
			{
				// put the last thing on the directory path we were trying to
				// parse as a potential fullpath and make it the hint instead.
				if(finalTag == null)
				{
					finalTag = finalPath.substring(index + 1);
				}
				
				finalPath = finalPath.substring(0,index + 1);
				continue;
			}

			// No separator is left, so the current directory is used; outside VMS the empty path
			// becomes FILESEP below.
			if(BasicUtils.isVMS())
			{
				finalPath = "[]";
			}
			else
			{
				finalPath = "";
			}
			break;
		}

		if(finalPath.equals(""))
		{
			finalPath = FILESEP;
		}

		if(finalTag == null || finalTag.equals(""))
		{
			finalTag = myTag;
		}

		return new Filter(finalPath,finalTag);
	}
}
