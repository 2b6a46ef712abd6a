/*
 * Stand-in for the business's backend, which can't be had here: accounts and appointments kept
 * in memory, served over HTTP on localhost with the JDK's com.sun.net.httpserver.
 * Run it alone with `java stubs/backend/Backend.java [port]` (default port: PORT, the one the
 * app's db_* strings name).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {
  public static final int PORT = 8765;

  private static class Account {
    int id;
    String comp, name, tel, mail, pass;
  }

  private static class Rdv {
    int id, uid;
    String datim, status = "pending";
  }

  private final List<Account> accounts = new ArrayList<>();
  private final List<Rdv> rdvs = new ArrayList<>();
  private final SecureRandom random = new SecureRandom();
  private int lastId;
  private final HttpServer server;

  public Backend(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", this::handle);
  }

  public static void main(String[] args) throws IOException {
    Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    backend.start();
    System.out.println("backend listening on http://localhost:" + backend.server.getAddress().getPort());
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod();
    Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
    if ("POST".equals(method))
      p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
    String path = ex.getRequestURI().getPath();
    String route = method + " " + path;
    int code = 200;
    String body = "";
    String type = "text/plain; charset=utf-8";

    if ("POST /login".equals(route)) {
      Account a = byMail(p.get("mail"));
      if (a != null && a.pass.equals(p.get("pass")))
        body = Integer.toString(a.id);
      else
        code = 400;

    } else if ("POST /signup".equals(route)) {
      String mail = p.get("mail"), pass = p.get("pass");
      if (pass == null || pass.length() < 8 || mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
        code = 400;
      else if (byMail(mail) != null)
        code = 409;
      else {
        Account a = new Account();
        a.id = ++lastId;
        a.comp = p.get("comp");
        a.name = p.get("name");
        a.tel = p.get("tel");
        a.mail = mail;
        a.pass = pass;
        accounts.add(a);
        body = Integer.toString(a.id);
      }

    } else if ("GET /resetpass".equals(route)) {
      Account a = byMail(p.get("usr"));
      if (a == null)
        code = 404;
      else {
        a.pass = Long.toString(Math.abs(random.nextLong()), 36);
        System.out.println("mail to " + a.mail + ": your new password is " + a.pass);
      }

    } else if ("GET /about".equals(route)) {
      type = "text/html; charset=utf-8";
      body = "<html><body><h1>" + escape(p.get("appid")) + "</h1></body></html>";

    } else if ("GET /rdv".equals(route)) {
      StringBuilder json = new StringBuilder("[");
      for (Rdv r : rdvs)
        if (Integer.toString(r.uid).equals(p.get("uid")))
          json.append(json.length() > 1 ? "," : "").append(String.format(Locale.US,
            "{\"id\":%d,\"datim\":\"%s\",\"status\":\"%s\"}", r.id, r.datim, r.status));
      body = json.append(']').toString();
      type = "application/json; charset=utf-8";

    } else if ("POST /rdv".equals(route)) {
      Account a = byId(p.get("uid"));
      if (a == null || !isDatim(p.get("datim")))
        code = 400;
      else {
        Rdv r = new Rdv();
        r.id = ++lastId;
        r.uid = a.id;
        r.datim = p.get("datim");
        rdvs.add(r);
      }

    } else if ("DELETE /rdv".equals(route)) {
      code = 404;
      for (Iterator<Rdv> it = rdvs.iterator(); it.hasNext(); ) {
        Rdv r = it.next();
        if (Integer.toString(r.id).equals(p.get("rdvid")) && Integer.toString(r.uid).equals(p.get("uid"))) {
          it.remove();
          code = 200;
        }
      }

    } else
      code = 404;

    if (code != 200)
      body = "error " + code;
    byte[] out = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private Account byMail(String mail) {
    for (Account a : accounts)
      if (a.mail.equalsIgnoreCase(mail))
        return a;
    return null;
  }

  private Account byId(String id) {
    for (Account a : accounts)
      if (Integer.toString(a.id).equals(id))
        return a;
    return null;
  }

  private static boolean isDatim(String datim) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    f.setLenient(false);
    try {
      return datim != null && datim.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && f.parse(datim) != null;
    } catch (ParseException e) {
      return false;
    }
  }

  private static String escape(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static Map<String, String> parse(String form) throws IOException {
    Map<String, String> m = new HashMap<>();
    if (form != null && !form.isEmpty())
      for (String pair : form.split("&")) {
        int eq = pair.indexOf('=');
        String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
        m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
      }
    return m;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0; )
      buf.write(b, 0, n);
    return buf.toByteArray();
  }
}
