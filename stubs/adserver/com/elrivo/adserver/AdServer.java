/*
 * Plain stand-in for the ad SDK's ad server. It listens on 127.0.0.1 only, parses the binary
 * requests built by AdwoJsBridge.reqCompose (POST /banner) and reqFSCompose (POST /fs), and answers
 * in the layout that AdwoJsBridge.parser, fsparser and entryFSParser read, built from the ad files
 * of the directory it is given:
 *   banner/<name>.html        banner pages, served as /files/<name>.html
 *   fullscreen/<name>/        folders, zipped on start and served as /files/<name>.zip
 *   fullscreen/<name>.html    plain full-screen pages, served as /files/<name>.html
 *   entry/<name>/             entry-ad folders, zipped on start and served as /files/<name>.zip
 * POST /record stores the non-empty lines of its body in records.
 */
package com.elrivo.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer {
  public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
  public volatile String lastPublisherId;
  public volatile String lastKeywords;
  public volatile int lastForm;
  public volatile String lastPath;

  private final File adDir;
  private final int port;
  private final Set<String> publisherIds = new HashSet<String>();
  // Served files by name, and the ads of each kind as {name, url}, in sorted order.
  private final Map<String, byte[]> files = new HashMap<String, byte[]>();
  private final List<String[]> banners = new ArrayList<String[]>();
  private final List<String[]> fullScreens = new ArrayList<String[]>();
  private final List<String[]> entries = new ArrayList<String[]>();
  private int nextBanner;
  private int nextFullScreen;
  private HttpServer server;

  public AdServer(File adDir, int port, String... knownPublisherIds) {
    this.adDir = adDir;
    this.port = port;
    for (String id : knownPublisherIds) {
      publisherIds.add(id.toLowerCase());
    }
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    String base = "http://127.0.0.1:" + getPort() + "/files/";
    for (File f : list("banner")) {
      if (f.getName().endsWith(".html")) {
        addAd(banners, base, f.getName(), Files.readAllBytes(f.toPath()));
      }
    }
    for (File f : list("fullscreen")) {
      if (f.isDirectory()) {
        addAd(fullScreens, base, f.getName() + ".zip", zip(f));
      } else if (f.getName().endsWith(".html")) {
        addAd(fullScreens, base, f.getName(), Files.readAllBytes(f.toPath()));
      }
    }
    for (File f : list("entry")) {
      if (f.isDirectory()) {
        addAd(entries, base, f.getName() + ".zip", zip(f));
      }
    }
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  private File[] list(String kind) {
    File[] found = new File(adDir, kind).listFiles();
    if (found == null) {
      return new File[0];
    }
    Arrays.sort(found);
    return found;
  }

  private void addAd(List<String[]> ads, String base, String file, byte[] content) {
    files.put(file, content);
    ads.add(new String[] {file.substring(0, file.lastIndexOf('.')), base + file});
  }

  private static byte[] zip(File dir) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> walk = Files.walk(dir.toPath())) {
      for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
        zip.putNextEntry(new ZipEntry(dir.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
        zip.write(Files.readAllBytes(p));
        zip.closeEntry();
      }
    }
    return out.toByteArray();
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body = ex.getRequestBody().readAllBytes();
    int status = 200;
    byte[] answer;
    String pid = "-";
    if (path.equals("/banner") || path.equals("/fs")) {
      answer = answer(body, path);
      pid = answer.length == 1 && answer[0] == -27 ? "?" : lastPublisherId;
    } else if (path.equals("/record")) {
      for (String line : new String(body, StandardCharsets.UTF_8).split("\r?\n")) {
        if (!line.isEmpty()) {
          records.add(line);
        }
      }
      answer = new byte[0];
    } else {
      answer = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
      if (answer == null) {
        status = 404;
        answer = new byte[0];
      } else {
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "text/html; charset=utf-8");
      }
    }
    System.out.println(path + " pid=" + pid + " -> " + status
        + (answer.length == 1 ? " error " + answer[0] : " " + answer.length + " bytes"));
    ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    ex.getResponseBody().write(answer);
    ex.close();
  }

  private byte[] answer(byte[] request, String path) throws IOException {
    ByteBuffer b = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
    byte[] ai = new byte[16];
    byte[] keywords;
    int form = -1;
    try {
      if ((b.getShort() & 0xFFFF) != request.length - 2) {
        return new byte[] {-27};
      }
      // version, PT, AT, SV, header flag, AS, HD
      b.position(b.position() + 7);
      b.get(ai);
      // display flag, client flag
      b.getShort();
      skipField(b, 69);
      skipField(b, 73);
      b.get();
      skipField(b, 82);
      skipField(b, 87);
      tag(b, 81);
      b.position(b.position() + 16);
      tag(b, 75);
      keywords = new byte[b.getShort() & 0xFFFF];
      b.get(keywords);
      skipField(b, 77);
      skipField(b, 65);
      skipField(b, 80);
      skipField(b, 67);
      b.get();
      skipField(b, 86);
      b.get();
      skipField(b, 76);
      for (int t : new int[] {66, 69, 68}) {
        tag(b, t);
        for (int i = b.getInt(); i > 0; i--) {
          b.getLong();
        }
      }
      tag(b, 90);
      for (int i = b.getShort() & 0xFFFF; i > 0; i--) {
        b.getInt();
      }
      b.getInt();
      if (path.equals("/fs")) {
        tag(b, 70);
        form = b.get();
        tag(b, 88);
        b.get();
        tag(b, 72);
        b.getInt();
      }
      if (b.hasRemaining()) {
        return new byte[] {-27};
      }
    } catch (RuntimeException e) {
      return new byte[] {-27};
    }
    StringBuilder hex = new StringBuilder();
    for (byte x : ai) {
      hex.append(String.format("%02x", x));
    }
    lastPublisherId = hex.toString();
    lastKeywords = keywords.length == 0 ? null : new String(keywords, StandardCharsets.UTF_8);
    lastForm = form;
    lastPath = path;
    if (!publisherIds.contains(lastPublisherId)) {
      return new byte[] {-29};
    }
    List<String[]> ads = form == -1 ? banners : form == 1 ? entries : fullScreens;
    if (ads.isEmpty()) {
      return new byte[] {-31};
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (form == -1) {
      int n = nextBanner++ % ads.size();
      String[] ad = ads.get(n);
      writeInt(out, 1000 + n);
      out.write(fixed("banner"));
      writeString(out, 65, ad[1]);
      writeString(out, 70, ad[0]);
      // unused byte, useWebView, 'L' count, mode, 'S' count, 'K' length, 'P' count, flags, type,
      // 'R' length, state
      out.write(new byte[] {0, 0, 76, 0, 0, 0, 83, 0, 0, 75, 0, 0, 80, 0, 0, 0, 0, 0, 82, 0, 0, 0});
    } else if (form == 1) {
      DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
      LocalDateTime now = LocalDateTime.now();
      out.write(fixed("entry"));
      out.write(77);
      out.write(ads.size());
      for (int n = 0; n < ads.size(); n++) {
        String[] ad = ads.get(n);
        writeString(out, 65, ad[1]);
        writeInt(out, 3000 + n);
        out.write(1);
        writeString(out, 70, ad[0]);
        // adType, useWebView, 'L' count, preloadWebView, 'S' count
        out.write(new byte[] {0, 0, 76, 0, 0, 0, 83, 0, 0});
        writeString(out, 69, ad[1]);
        out.write(68);
        out.write(fixed(ad[0]));
        out.write(84);
        out.write(now.minusDays(1).format(f).getBytes(StandardCharsets.UTF_8));
        out.write(now.plusDays(30).format(f).getBytes(StandardCharsets.UTF_8));
        writeInt(out, n + 1);
      }
    } else {
      int n = nextFullScreen++ % ads.size();
      String[] ad = ads.get(n);
      writeInt(out, 2000 + n);
      out.write(fixed("fullscreen"));
      writeString(out, 65, ad[1]);
      writeString(out, 70, ad[0]);
      // adType, useWebView, 'L' count, preloadWebView, 'S' count, 'K' length, 'P' count,
      // priority, slotType, 'R' length
      out.write(new byte[] {0, 0, 76, 0, 0, 0, 83, 0, 0, 75, 0, 0, 80, 0, 0, 0, 0, 0, 82, 0, 0});
      writeString(out, 69, ad[1]);
      out.write(68);
      out.write(fixed(ad[0]));
    }
    return out.toByteArray();
  }

  private static void tag(ByteBuffer b, int t) {
    if (b.get() != t) {
      throw new IllegalArgumentException("tag " + t);
    }
  }

  // A tag, a one-byte length, then that many bytes.
  private static void skipField(ByteBuffer b, int t) {
    tag(b, t);
    int len = b.get() & 0xFF;
    b.position(b.position() + len);
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write(v);
    out.write(v >> 8);
    out.write(v >> 16);
    out.write(v >> 24);
  }

  private static void writeString(ByteArrayOutputStream out, int t, String s) throws IOException {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    out.write(t);
    out.write(bytes.length);
    out.write(bytes.length >> 8);
    out.write(bytes);
  }

  // 19 bytes: the UTF-8 text cut or padded with spaces.
  private static byte[] fixed(String s) {
    byte[] b = new byte[19];
    Arrays.fill(b, (byte) ' ');
    byte[] text = s.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(text, 0, b, 0, Math.min(19, text.length));
    return b;
  }

  public static void main(String[] args) throws IOException {
    AdServer s = new AdServer(new File(args[0]), Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
    s.start();
    System.out.println("Ad server on http://127.0.0.1:" + s.getPort());
  }
}
