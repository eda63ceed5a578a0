package BelraNia;

import cdata.jdbc.json.json2018LicenseInstaller;

/**
 * The coreInstallLicense operation (SYS_INSTALLTRIALLICENSE): hands the Name, Email and
 * FileLocation inputs to the licence installer, whose refusal reaches the caller.
 */
public class InstallLicenseOp implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Installs a trial license.'>"
        + "<input name=Name desc='The user name.'/>"
        + "<input name=Email desc='The user email address.'/>"
        + "<input name=FileLocation desc='The location to store the license file.'/>"
        + "</rsb:info>";
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    try {
      new json2018LicenseInstaller().installTrial(context.getInput("Name"), context.getInput("Email"), context.getInput("FileLocation"));
    } catch (Exception e) {
      throw new JsonException("InstallLicense", JsonUtil.getMessage(e), e);
    }
  }
}
