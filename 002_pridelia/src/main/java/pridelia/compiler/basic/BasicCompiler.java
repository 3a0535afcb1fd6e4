package pridelia.compiler.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import pridelia.api.PlanDesc;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaSystem;

public class BasicCompiler implements pridelia.api.Compiler
{
  protected PrideliaSystem m_sys;

  public BasicCompiler (PrideliaSystem sys)
  {
    setPrideliaSystem(sys);
  }

  public PrideliaSystem getPrideliaSystem () { return m_sys; }

  public void setPrideliaSystem (PrideliaSystem sys) { m_sys = sys; }

  public void run() {}

  public void shutdown() {}

  public PlanDesc compileFile (String pathname) throws PrideliaException
  {
    String message = null;
    PlanDesc retVal = null;

    try
    {
      MutablePlanDesc plan = (MutablePlanDesc)compileFileImpl(pathname);
      // freeze it!
      retVal = ParserHelper.freeze(plan);
    }
    catch (Exception | TokenMgrError ou)
    {
      throw new PrideliaException(ou, message = "Could not compile file [" + pathname + "]");
    }

    return retVal;
  }

  private String extractBasename (String pathname)
  {
    String basename = null;

    // Strip the directory part and everything from the first dot on
    int aux = pathname.lastIndexOf("/");
    // The basename runs from after the last "/" to the next ".", or to the end when there is none.
    int dot = pathname.indexOf(".", aux);
    basename = pathname.substring(aux+1, (dot < 0) ? pathname.length() : dot);

    return basename;
  }

  private PlanDesc compileFileImpl (String pathname) throws Exception
  {
    MutablePlanDesc planDesc = null;
    FileInputStream fin = null;
    String basename = null;

    // Open the file
    fin = new FileInputStream(pathname);

    // Read it in
    planDesc = (new Parser(fin)).parse();

    // Check that the name is the same as the file basename
    basename = extractBasename(pathname);

    // A file must declare a plan named after its basename, for example plans/foo.plan declares
    // foo.
    if (! planDesc.getName().equals(basename)) {
    	throw new PrideliaException("Plan name [" + planDesc.getName() +
                              "] does not equal filename [" +
                              basename + "]");
    }

    // Give it a proper name: the file name, without its directories
    planDesc.setName(new File(pathname).getName());

    return planDesc;
  }

  public PlanDesc compileText(String text) throws PrideliaException
  {
    String message = null;
    PlanDesc retVal = null;

    try
    {
      // Unlike compileFile, this plan is returned without being frozen or renamed.
      MutablePlanDesc plan = (new Parser(new StringReader(text))).parse();
      retVal = plan;
    }
    catch (ParseException | TokenMgrError ou)
    {
      throw new PrideliaException(ou, message = "Could not parse plan [" + text + "]");
    }

    return retVal;
  }

  public String getDescription()
  {
    return "Compiler: basic model";
  }

}
