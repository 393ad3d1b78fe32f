package com.ai.dmp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the program as it is started, in a working folder of its own: the project's config/
 * with gs.project chosen and the REST addresses pointed at the KV stand-in from stubs/.
 */
public class ProgramRun {
    static final Path PROJECT = Paths.get("").toAbsolutePath();
    static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

    /** stubs/KvServer.java serving a data file on a free port. */
    public static class KvStub implements AutoCloseable {
        final Process process;
        final int port;

        public KvStub(Path data) throws IOException {
            process = new ProcessBuilder(JAVA, PROJECT.resolve("stubs/KvServer.java").toString(), "0", data.toString())
                    .redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            assertTrue("KV stand-in did not start: " + line, line != null && line.startsWith("KvServer listening"));
            port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        }

        @Override
        public void close() {
            process.destroy();
        }
    }

    /** Lays out dir/config for the project and port; settings are key, value pairs of default.xml. */
    public static void config(Path dir, String project, int port, String... settings) throws IOException {
        Path config = PROJECT.resolve("config");
        try (Stream<Path> files = Files.walk(config)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                        .replace("127.0.0.1:18080", "127.0.0.1:" + port)
                        .replaceAll("(key=\"gs.project\" type=\"string\">)\\w+", "$1" + project);
                for (int i = 0; i < settings.length; i += 2) {
                    text = text.replaceAll("(key=\"" + settings[i] + "\" type=\"\\w+\">)[^<]*", "$1" + settings[i + 1]);
                }
                Path target = dir.resolve("config").resolve(config.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.write(target, text.getBytes(StandardCharsets.UTF_8));
            }
        }
        Files.createDirectories(dir.resolve("data/suc"));
        Files.createDirectories(dir.resolve("data/err"));
    }

    /** Runs Main in dir, with extraPath before PATH when given; returns what it printed. */
    public static String main(Path dir, String extraPath, String... args) throws Exception {
        return main(dir, extraPath, 0, args);
    }

    /** As above, for a run that is to end with the given exit status. */
    public static String main(Path dir, String extraPath, int exit, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"),
                Main.class.getName()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        if (extraPath != null) {
            builder.environment().put("PATH", extraPath + ":" + System.getenv("PATH"));
        }
        Path log = Files.createTempFile(dir, "main", ".log");
        Process process = builder.redirectOutput(log.toFile()).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();
        String out = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue("Main did not end:\n" + out, ended);
        assertEquals("Main's exit status:\n" + out, exit, process.exitValue());
        return out;
    }

    /** The lines of a result file, sorted, since the workers write in any order. */
    public static List<String> lines(Path file) throws IOException {
        List<String> lines = new ArrayList<String>(Files.readAllLines(file, StandardCharsets.UTF_8));
        Collections.sort(lines);
        return lines;
    }
}
