package com.ai.dmp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.dmp.download.util.JMUtil;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** action=download through Main against stubs/KvServer.java, one provider at a time. */
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static ProgramRun.KvStub sample;

    @BeforeClass
    public static void startSample() throws Exception {
        sample = new ProgramRun.KvStub(ProgramRun.PROJECT.resolve("stubs/kv-sample.properties"));
    }

    @AfterClass
    public static void stopSample() {
        sample.close();
    }

    @Test
    public void jsltJoinsValuePartsAndMapsThePartitionFlag() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "jslt", sample.port);
        ProgramRun.main(dir, null, "action=download", "tableName=user_app", "province=js", "startTime=20150512",
                "endTime=20150512", "provider=lt", "netType=mobile");
        assertEquals(Arrays.asList("u001\tfixed\tweibo\t3", "u001\tmobile\twechat\t12", "u002\tmobile\ttaobao\t5",
                "u003\tfixed\tqq\t7"), ProgramRun.lines(dir.resolve("data/suc/user_app_lt_js_mobile_20150512.txt")));
    }

    @Test
    public void shdxFetchesATokenAndJoinsAValueStoredInParts() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "shdx", sample.port);
        ProgramRun.main(dir, null, "action=download", "tableName=user_url", "startTime=20150512", "endTime=20150512");
        assertEquals(Arrays.asList("u101\ta.com\t3", "u102\tb.com\t1", "u103\tc.com\t7"),
                ProgramRun.lines(dir.resolve("data/suc/user_url_20150512.txt")));
    }

    @Test
    public void dxyunSignsTheUrlAndSpreadsTheUserIdOverItsRows() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "dxyun", sample.port);
        String out = ProgramRun.main(dir, null, "action=download", "tableName=user_mob", "province=bj",
                "inter=GetMobRelNum", "provider=ctcc", "startTime=20150512", "endTime=20150512");
        assertEquals(Arrays.asList("u201\tmusic\t80", "u201\tvideo\t65", "u202\tgame\t90"),
                ProgramRun.lines(dir.resolve("data/suc/ctcc_bj_user_mob_20150512.txt")));
        assertFalse("the log shows userpwd", out.contains("dmp-pwd"));
    }

    @Test
    public void anAdapterClassThatIsNotThereEndsWithAFailureStatus() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "dxyun", sample.port, "gs.project.adapter", "com.ai.dmp.download.adapter.NoAdapter");
        String out = ProgramRun.main(dir, null, 1, "action=download", "tableName=user_mob", "province=bj",
                "inter=GetMobRelNum", "provider=ctcc", "startTime=20150512", "endTime=20150512");
        assertTrue(out, out.contains("适配器配置错误[Not found Adapter Class]"));
    }

    @Test
    public void hourRunDecryptsRowsAndListsAMissingRowInTheErrorFile() throws Exception {
        Properties data = new Properties();
        data.setProperty("010_mob_20150512_09", "3");
        data.setProperty("010_mob_20150512_09_1", "u301\u0001" + JMUtil.encrypt("新闻\u000270"));
        data.setProperty("010_mob_20150512_09_3", "u303\u0001" + JMUtil.encrypt("music\u000210"));
        Path file = tmp.newFile("kv.properties").toPath();
        try (OutputStream out = Files.newOutputStream(file)) {
            data.store(out, null);
        }
        Path dir = tmp.newFolder("run").toPath();
        try (ProgramRun.KvStub kv = new ProgramRun.KvStub(file)) {
            ProgramRun.config(dir, "dxyun", kv.port, "is_decrypt", "true");
            ProgramRun.main(dir, null, "action=download", "tableName=user_mob", "province=bj", "inter=GetMobRelNum",
                    "provider=ctcc", "startTime=2015051209", "endTime=2015051209");
        }
        assertEquals(Arrays.asList("u301\t新闻\t70", "u303\tmusic\t10"),
                ProgramRun.lines(dir.resolve("data/suc/ctcc_bj_user_mob_2015051209.txt")));
        String errors = new String(Files.readAllBytes(dir.resolve("data/err/ctcc_bj_user_mob_2015051209.txt")), "UTF-8");
        assertTrue(errors, errors.matches("http://127\\.0\\.0\\.1:\\d+/dxyun/GetMobRelNum/\\w+\\.json\\?key=010_mob_20150512_09_2\n"));
    }
}
