/*
 * Class loader over one jar that prefers its own copy of any class the jar contains and uses
 * normal parent delegation for everything else. The constructor lists the jar's file entries once
 * into a synchronized set, and loadClass checks that set to choose which path to take.
 */
package DalriNex;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader 
  extends URLClassLoader
{
  public JarClassLoader(String zipFile, ClassLoader parent)
    throws IOException
  {
    super(new URL[]{new File(zipFile).toURL()}, parent);
    loadEntries(zipFile);
  }

  private void loadEntries(String zipFileName)
    throws IOException
  {
    _entryNames = Collections.synchronizedSet(new HashSet());
    JarFile zf = new JarFile(zipFileName);
    try
    {
      // Add all entry names to the set
      Enumeration e = zf.entries();
      while(e.hasMoreElements())
      {
        JarEntry je = (JarEntry)e.nextElement();
        if(!je.isDirectory())
          _entryNames.add(je.getName());
      }
    }
    finally
    {
      zf.close();
    }
  }

  private String toEntryPath(String className)
  {
    return className.replace('.', '/') + ".class";
  }

  @Override
  public Class loadClass(String className, boolean resolve)
    throws ClassNotFoundException
  {
    // The entry path for a.b.C is a/b/C.class. A class absent from the jar takes the standard
    // parent-first lookup, while one present is defined from this jar even if the parent could
    // supply it.
    if(!_entryNames.contains(toEntryPath(className)))
      return super.loadClass(className, resolve);

    // Checked first because a loader cannot define the same class twice; a repeated findClass
    // would fail with LinkageError.
    Class res = findLoadedClass(className);
    if(res == null)
      res = findClass(className);
    if(res != null && resolve)
      resolveClass(res);
    return res;
  }
  
  private Set _entryNames;
}
