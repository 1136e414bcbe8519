// Stand-in for the product's own services: the language list and language packs that the client
// downloads on its first start (Quabedor-Lang-URL in the JAD points at /lang/list). Built from the
// files <code>.txt in stubs/standin/lang, whose first line is "#name=<display name>" and whose
// other lines are "id=text".
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

final class LangService {
    private static final String HEADER = "#name=";
    private final File dir;
    private final String baseUrl;

    LangService(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
    }

    void register(HttpFront http) {
        http.route("/lang/", this::handle);
    }

    private void handle(HttpExchange ex, String rest) throws IOException {
        if (!HttpFront.isGet(ex)) return;
        if (rest.equals("list")) {
            HttpFront.text(ex, list());
            return;
        }
        String pack = rest.matches("[A-Za-z0-9_-]+") ? pack(rest) : null;
        if (pack == null) HttpFront.notFound(ex);
        else HttpFront.text(ex, pack);
    }

    /** One line per language: name TAB code TAB fallback URL TAB URL. */
    String list() throws IOException {
        File[] files = dir.listFiles((d, n) -> n.matches("[A-Za-z0-9_-]+\\.txt"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            String code = f.getName().substring(0, f.getName().length() - 4);
            String first = read(f).split("\n", 2)[0].trim();
            String name = first.startsWith(HEADER) ? first.substring(HEADER.length()).trim() : code;
            String url = baseUrl + "/lang/" + code;
            sb.append(name).append('\t').append(code).append('\t').append(url).append('\t').append(url).append('\n');
        }
        return sb.toString();
    }

    /** The pack without its header line, or null if there is no such language. */
    String pack(String code) throws IOException {
        File f = new File(dir, code + ".txt");
        if (!f.isFile()) return null;
        String s = read(f);
        if (s.startsWith(HEADER)) {
            int nl = s.indexOf('\n');
            s = nl < 0 ? "" : s.substring(nl + 1);
        }
        return s;
    }

    private static String read(File f) throws IOException {
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (s.startsWith("\uFEFF")) s = s.substring(1);
        return s.replace("\r\n", "\n");
    }
}
