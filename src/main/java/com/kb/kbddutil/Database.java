package com.kb.kbddutil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A class for locating a knowledgebase, storing properties about it,
 * and putting that information in a useful format for getting to it.
 * <p>
 * The constructor takes the name of a database, like "kb0".  If a "host"
 * property is set (optionally in the form host:port), that server is used
 * instead.  Otherwise the "databases" file located via the system class loader
 * is read, to see if there's a <name: pathline> pair of strings in it.
 * If there is, the path is used.  If not, the name is used as a
 * path name.  
 * <p>
 * Once the path name is found that directory is checked for a file called "master.kb".
 * If it exists it is read.  If not, no exception occurs.
 * <p>
 * When everything is done, a properties table will exist for the database
 * with all the known keys and values.  Calls to getSomething() all eventually
 * return a stored property.
 */
public class Database extends Properties
{ String dir;

   /**
    Default uses the "defaultDatabase" property, falling back to "kb0".
   */
   public Database ()
   { this(KBProperties.get("defaultDatabase", "kb0"));
   }

   /**
    Locates the database by this name; a "host" property takes precedence.
    */
   public Database (String db)
   { boolean heartbeat = KBProperties.getBoolean("com.kb.heartbeat");
      // A null name falls back to "database", then to "defaultDatabase"; unset keys come back as
      // "", never null.
      if (db == null)
      { db = KBProperties.get("database");
      }
      if (db == null || db.length() == 0)
      { db = KBProperties.get("defaultDatabase");
      }
      String name = db;
      String host = KBProperties.get("host", "");
      if (host.length() > 0)
      {
     	 // "host" is a property for a server on another machine, but it can be in a special format "host:port".
     	 // If it is, replace into the properties because that's where getters look first.
     	 int colon = host.indexOf(':');
     	 // ":port" alone means the local machine, so ":5000" gives host "localhost" and port
     	 // "5000".
     	 if (colon == 0)
     	 {	put("host", "localhost");
     	 	put("port", host.substring(1));
     	 }
     	 else if (colon > 0)
     	 {	put("host", host.substring(0, colon));
     	 	// "db1:5000" gives host "db1" and port "5000"; getHost and getPort read these before
     	 	// the global properties.
     	 	put("port", host.substring(colon + 1));
     	 }
     	 else
     	 {	put("host", host);
         	String port = KBProperties.get("port", "");
         	if (port.length() > 0)
         	{	put("port", port);
         	}
     	 }
     	 // Once a host is set, no directory is looked up and no master.kb is read, so dir stays
     	 // null.
     	 return;
      }
      boolean loaded = false;
      Properties props = new Properties();
      InputStream stream = ClassLoader.getSystemResourceAsStream("databases");
         // stream may be null if there is no "databases" resource.
      if (stream != null)
      {	try
      	{ props.load(stream);
      	}
      	catch (IOException ignore)
      	{ throw new Error(ignore.getMessage());
      	}
      	// A name not listed in the "databases" file is used as the path itself.
      	dir = props.getProperty(db, db);
      }
      else
      {	dir = db;
      }

      String dbdir = KBProperties.get("databasesDirectory");
      // Absolute paths pass through both steps unchanged; a relative one gets databasesDirectory
      // and then installDir prefixed.
      dir = FileNamer.name(dbdir, dir);
      String install = KBProperties.get("com.kb.installDir");
      dir = FileNamer.name(install, dir);
      if (heartbeat)
      { System.out.println("Seeking " + dir);
      }
      
      loaded = load(dir);
      if (loaded)
      { getProperty("schema");
         // When master.kb gives no schema, the database directory stands in for it.
         if (getProperty("schema", "").length() == 0)
         { put("schema", dir);
         }
      }
      else
      {
      throw new Error("Cannot locate database " + db);
      }
   }
   
   boolean load (String whichDir)
   {  try
      {
      FileInputStream in = new FileInputStream(whichDir + "/master.kb");
      load(in);
      }
      catch (IOException e)
      { System.out.println("Cannot find master properties file " + whichDir + "/master.kb");
      }
      return true;
   }

   public String getSchema ()
   { return getProperty("schema");
   }
   
   /**
    * Returns the host of the database server, which need not be the local host.
    */
   public String getHost ()
   {  return getProperty("host", KBProperties.get("host", ""));  
   }

   /**
    * Returns the port of the database server, or 44061 if none is set.
    */
   public int getPort ()
   {	try
   		{
      		// A missing port makes parseInt throw, so an unset or non-numeric port gives 44061.
      		return Integer.parseInt(getProperty("port"));
   		}
   	catch (Exception e)
   		{
   		return 44061;
   		}
   }

   /**
    * Returns the directory where is the database 
    */
   public String getDir ()
   {  return dir;
   }

   /**
    * Returns the host:port
    */
   public String toString ()
   {  return getHost() + ":" + getPort();
   }
}
