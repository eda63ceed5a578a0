/*
 * Runs the driver from the command line. It parses the arguments and acts only on the first option
 * present, checked in this order: node id, build, version, license. Otherwise it hands the options
 * to CommandLine.run with a JsonDriverRunner. Any exception prints its message and ends the
 * process with status -1.
 */
package cdata.jdbc.json;

import BelraNia.RuntimeLicense;
import BelraNia.CommandLineOptions;
import BelraNia.CommandLine;
import BelraNia.JsonDriverRunner;

import java.io.InputStreamReader;

/**
 * Provides a command line interface to JSONDriver functions.
 */
public class JSONDriverMain {
  /**
   * Prints the node id, the build number or the version, installs a license,
   * or otherwise runs the driver with the given command line options.
   */
  public static void main(String[] args) {
    try {
      CommandLineOptions cmdLineOpts = CommandLine.parse(args);
      if (cmdLineOpts.has(CommandLine.NODE_ID)) {
        // If the lookup fails, the placeholder hostname is kept, so a node id is still printed,
        // followed by the error message.
        String hostName = "00000000";
        Exception hostNameException = null;
        try {
          hostName = RuntimeLicense.LIC_GETHOSTNAME();
        } catch (Exception e) {
          hostNameException = e;
        }

        String nodeId = RuntimeLicense.LIC_GETNODEID(hostName);
        System.out.println("Hostname: " + hostName + "\tNodeId: " + nodeId);
        if (hostNameException != null) {
          System.out.println("Error getting hostname: " + hostNameException.getMessage());
        }
      } else if (cmdLineOpts.has(CommandLine.BUILD)) {
        System.out.println(6886);
      } else if (cmdLineOpts.has(CommandLine.VERSION)) {
        System.out.println("\r\nAcme JDBC Driver for JSON 2018 (Build: 18.0.6886.0)\r\nCopyright (c) 2018 Acme Corp. - All rights reserved.");
      } else if (cmdLineOpts.has(CommandLine.LICENSE)) {
        json2018LicenseInstaller licenseInstaller = new json2018LicenseInstaller();
        // The installer reads its prompts' answers from standard input.
        licenseInstaller.setResponseReader(new InputStreamReader(System.in));
        licenseInstaller.install();
      } else {
        CommandLine.run(new JsonDriverRunner(), cmdLineOpts, "Acme JDBC Driver For JSON 2018");
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      System.exit(-1);
    }
  }
}
