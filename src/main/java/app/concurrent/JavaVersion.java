package app.concurrent;

/**
 * The major version of the Java runtime, parsed from the java.version property.
 */
public final class JavaVersion
{

  public static final int MAJOR_VERSION;

  static
  {
    String version = System.getProperty("java.version");
    int majorVersion;
    try
    {
      // "1.8.0_292" splits into 1, 8, 0 and 292; the leading 1 moves to the second part, giving 8.
      // "11.0.2" gives 11.
      String[] parts = version.split("[._]");
      majorVersion = Integer.parseInt(parts[0]);
      // Versions of the form 1.x carry the major version in the second part
      if (majorVersion == 1 && parts.length > 1)
        majorVersion = Integer.parseInt(parts[1]);
    }
    catch (NumberFormatException e)
    {
      majorVersion = -1;
    }
    if (majorVersion == -1)
    {
      // Fall back to the leading digits of the version
      try
      {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < version.length(); i++)
        {
          char c = version.charAt(i);
          if (!Character.isDigit(c))
            break;
          builder.append(c);
        }
        majorVersion = Integer.parseInt(builder.toString());
      }
      catch (NumberFormatException ignored)
      {
      }
    }
    // When the version has no leading digits, the major version defaults to 6.
    MAJOR_VERSION = majorVersion != -1 ? majorVersion : 6;
  }
}
