package DalriNex;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

/**
 * Builds SPNEGO/Kerberos authentication tokens.
 */
class KerberosAuth {

  private static Oid spnegoOid = null;

  static {
    try {
      spnegoOid = new Oid("1.3.6.1.5.5.2"); //SPNEGO mechanism.
    } catch (GSSException e) {
    }
  }

  public static byte[] getSpnegoToken(final String userName,
                                      final String domain,
                                      final String password,
                                      String targetHost,
                                      String options,
                                      String realm,
                                      String kdc,
                                      boolean useConfig,
                                      StringBuffer trace) {

    if (trace != null) {
      trace.append("Starting get SPNEGO\\Kerberos authentication token.").append("\r\n");
      trace.append("Parameters:").append("\r\n");
      trace.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
      trace.append(", password=\"").append("***").append("\"");
      trace.append(", spn=\"").append(targetHost).append("\", options=\"").append(options).append("\"");
      trace.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
      trace.append(", autoSet=\"").append(useConfig).append("\"").append("\r\n");
    }

    String oldRealm = System.getProperty("java.security.krb5.realm");
    boolean realmSet = false;

    String oldKDC = System.getProperty("java.security.krb5.kdc");
    boolean kdcSet = false;
    try {

      final String cuserName = toKerberosUser(userName);

      if (trace != null) {
        trace.append("UserName: ").append(cuserName).append("\r\n");
      }

      HashMap opts = new HashMap();
      String[] values = Encoding.split(options, ";", true, false);

      for (int i = 0; i < values.length; i++) {
        String[] parts = Encoding.split(values[i], "=", true, false);
        if (parts.length >= 2)
          opts.put(parts[0], parts[1]);
      }

      try {

        Config cfg = Config.getInstance();

        if (trace != null) {
          trace.append("Realm(config): ").append(cfg.getDefaultRealm()).append("\r\n");
        }
        if (trace != null) {
          trace.append("KDC(config): ").append(cfg.getKDCList(cfg.getDefaultRealm())).append("\r\n");
        }

      } catch (Throwable t) {

        if (useConfig) {

          if (Encoding.isEmpty(realm)) {
            if (Encoding.isEmpty(domain)) {
              int pos = cuserName.lastIndexOf("@");
              if (pos >= 0)
                realm = cuserName.substring(pos + 1);
            }
            else {
              realm = domain;
            }
          }

          if (Encoding.isEmpty(kdc)) {

            int pos = targetHost.lastIndexOf("/");

            if (pos < 0)
              pos = targetHost.lastIndexOf("@");

            if (pos >= 0)
              kdc = targetHost.substring(pos + 1);
          }

        }

      }

      if (!Encoding.isEmpty(realm)) {

        realmSet = true;
        System.setProperty("java.security.krb5.realm", realm);
        if (trace != null) {
          trace.append("Realm: ").append(realm).append("\r\n");
        }

      }

      if (!Encoding.isEmpty(kdc)) {

        kdcSet = true;
        System.setProperty("java.security.krb5.kdc", kdc);
        if (trace != null) {
          trace.append("KDC: ").append(kdc).append("\r\n");
        }

      }

      if (trace != null) {
        trace.append("Starting login.").append("\r\n");
      }


      LoginContext loginContext = new LoginContext(KerberosAuth.class.getName(),
        null,
        new CallbackHandler() {
        public void handle(Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {
          for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback && !Encoding.isEmpty(cuserName)) {
              NameCallback nc = (NameCallback)callbacks[i];
              nc.setName(cuserName);
            }
            else if (callbacks[i] instanceof PasswordCallback) {
              PasswordCallback pc = (PasswordCallback)callbacks[i];
              pc.setPassword((password).toCharArray());
            }
          }
        }
      },
        new Configuration() {
           @Override
           public AppConfigurationEntry[] getAppConfigurationEntry(String name) {

           AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                                                                     AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                                                     opts);
          return new AppConfigurationEntry[] { entry};
          }

          @Override
          public void refresh() {
          }

        });

      loginContext.login();

      final Subject subject = loginContext.getSubject();

      if (trace != null) {
        trace.append("Finished login.").append("\r\n");
      }
      if (trace != null) {
        trace.append("Starting get security context.").append("\r\n");
        trace.append("SPN: ").append(toSpn(targetHost)).append("\r\n");
      }
      GSSManager mgr = GSSManager.getInstance();
      final GSSContext gssContext = mgr.createContext(mgr.createName(toSpn(targetHost), GSSName.NT_HOSTBASED_SERVICE, spnegoOid),
                                                      spnegoOid, null, GSSContext.DEFAULT_LIFETIME);

      byte[] token = null;
      try {
        token = (byte[])Subject.doAs(subject,
                                     new PrivilegedAction<byte[]>() {
          public byte[] buildToken() {
            try {

              gssContext.requestMutualAuth(true);
              gssContext.requestConf(true);
              gssContext.requestInteg(true);
              gssContext.requestReplayDet(true);
              gssContext.requestSequenceDet(true);
              return gssContext.initSecContext(new byte[0], 0, 0);
            }
            catch (GSSException e) {
              return null;
            }
          }

          public byte[] run() {
            return buildToken();
          }

        });
      }
      finally {
       gssContext.dispose();
      }

      if (token == null || token.length <= 0)
        throw new ExtensionException(0, "Cannot get SPNEGO/Kerberos authentication token.");

      if (trace != null) {
        trace.append("Finished get security context.").append("\r\n");
      }

      return token;
    } catch (Throwable t) {
      if (trace != null) {
        trace.append("ERROR: ").append(t.getMessage()).append("\r\n");
      }
      throw new ExtensionException(t, 0, "Cannot get SPNEGO/Kerberos authentication token.");
    }
    finally {
      if (trace != null) {
        trace.append("Finished get SPNEGO\\Kerberos authentication token.").append("\r\n");
      }

      if (realmSet) {
        if (oldRealm != null)
          System.setProperty("java.security.krb5.realm", oldRealm);
        else
          System.clearProperty("java.security.krb5.realm");
      }

      if (kdcSet) {
        if (oldKDC != null)
          System.setProperty("java.security.krb5.kdc", oldKDC);
        else
          System.clearProperty("java.security.krb5.kdc");
      }
    }
  }

  private static String toSpn(String userOrSpn) {

    if (Encoding.isEmpty(userOrSpn))
      return userOrSpn;

    if (!userOrSpn.contains("@") && userOrSpn.contains("/"))
      return userOrSpn.replace('/', '@');

    return userOrSpn;
  }

  private static String toKerberosUser(String userOrSpn) {

    if (Encoding.isEmpty(userOrSpn))
      return userOrSpn;

    if (!userOrSpn.contains("@") && userOrSpn.contains("/")) {

      int pos = userOrSpn.indexOf("/");
      String domain = userOrSpn.substring(0, pos);
      String name = userOrSpn.substring(pos + 1);

      if (!domain.contains("."))
        domain += ".COM";

      return name + "@" + domain;

    }

    return userOrSpn;
  }

}
