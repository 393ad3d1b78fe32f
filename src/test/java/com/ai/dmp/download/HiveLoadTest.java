package com.ai.dmp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** action=tohive and action=all through Main, with stubs/hive (or a failing hive) on PATH. */
public class HiveLoadTest {
    private static final String STUBS = ProgramRun.PROJECT.resolve("stubs").toString();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What HiveUtil logged of the hive command's output. */
    private static String hiveOutput(String out) {
        StringBuilder hive = new StringBuilder();
        for (String line : out.split("\n")) {
            int at = line.indexOf("HiveUtil - ");
            if (at >= 0) {
                hive.append(line.substring(at + "HiveUtil - ".length()).trim()).append('\n');
            }
        }
        return hive.toString();
    }

    @Test
    public void tohiveLoadsAnHourOfAFlaggedTableThroughItsTmpTable() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "jslt", 18080);
        String hive = hiveOutput(ProgramRun.main(dir, STUBS, "action=tohive", "tableName=user_app", "province=js",
                "netType=mobile", "provider=lt", "startTime=2015051209", "endTime=2015051209"));
        assertTrue(hive, hive.contains("create table if not exists user_app_tmp (\n"
                + "user_id string,net_flag string,app_name string,visit_cnt int\n"));
        assertTrue(hive, hive.contains("LOAD DATA LOCAL INPATH 'data/suc/user_app_lt_js_mobile_2015051209.txt'\n"
                + "OVERWRITE INTO TABLE user_app_tmp\n"
                + "PARTITION (provider = 'lt',province = 'js',day_id = 20150512,hour_id = 2015051209);\n"));
        assertTrue(hive, hive.contains("create table if not exists user_app (\nuser_id string,app_name string,visit_cnt int\n"
                + ")partitioned by (provider string,province string,day_id int,net_flag string)\n"));
        assertTrue(hive, hive.contains("set hive.exec.dynamic.partition.mode=nonstrict;\ninsert overwrite table  user_app\n"
                + "partition(provider,province,day_id,hour_id,net_flag)\n"
                + "select user_id,app_name,visit_cnt,provider,province,day_id,hour_id,net_flag from user_app_tmp\n"
                + "where day_id =20150512 and hour_id =2015051209\n"));
    }

    @Test
    public void tohiveSelectsOnlyTheColumnsAFlaggedTableHas() throws Exception {
        Path dir = tmp.getRoot().toPath();
        ProgramRun.config(dir, "jslt", 18080);
        Path adapter = dir.resolve("config/adapter/jslt.config.xml");
        Files.write(adapter, new String(Files.readAllBytes(adapter), "UTF-8")
                .replace("app_name string,visit_cnt int", "none")
                .replace("provider string,province string,day_id int", "province string,day_id int").getBytes("UTF-8"));
        String hive = hiveOutput(ProgramRun.main(dir, STUBS, "action=tohive", "tableName=user_app", "province=js",
                "netType=mobile", "startTime=20150512", "endTime=20150512"));
        assertTrue(hive, hive.contains("partition(province,day_id,net_flag)\n"
                + "select user_id,province,day_id,net_flag from user_app_tmp\n"));
    }

    @Test
    public void allDownloadsThenLoadsTheSuccessFile() throws Exception {
        Path dir = tmp.getRoot().toPath();
        String out;
        try (ProgramRun.KvStub kv = new ProgramRun.KvStub(ProgramRun.PROJECT.resolve("stubs/kv-sample.properties"))) {
            ProgramRun.config(dir, "shdx", kv.port);
            out = ProgramRun.main(dir, STUBS, "action=all", "tableName=user_url", "provider=dx", "province=sh",
                    "startTime=20150512", "endTime=20150512");
        }
        assertEquals(Arrays.asList("u101\ta.com\t3", "u102\tb.com\t1", "u103\tc.com\t7"),
                ProgramRun.lines(dir.resolve("data/suc/user_url_20150512.txt")));
        assertTrue(out, out.indexOf("DownLoadData OK OK!") < out.indexOf("HiveUtil"));
        String hive = hiveOutput(out);
        assertTrue(hive, hive.contains("create table if not exists user_url (\nuser_id string,host string,visit_cnt int\n"
                + ")partitioned by (provider string,province string,day_id int)\n"));
        assertTrue(hive, hive.contains("LOAD DATA LOCAL INPATH 'data/suc/user_url_20150512.txt'\n"
                + "OVERWRITE INTO TABLE user_url\nPARTITION (provider = 'dx',province = 'sh',day_id = 20150512);\n"));
        assertFalse(hive, hive.contains("_tmp") || hive.contains("insert overwrite"));
        assertTrue(out, out.contains("LoadDataToDmp OK OK!"));
    }

    @Test
    public void failingHiveSurfacesAsHiveUtilsException() throws Exception {
        Path dir = tmp.getRoot().toPath();
        Path bin = tmp.newFolder("bin").toPath();
        Path hive = bin.resolve("hive");
        Files.write(hive, "#!/bin/sh\necho 'FAILED: SemanticException'\nexit 3\n".getBytes("UTF-8"));
        hive.toFile().setExecutable(true);
        ProgramRun.config(dir, "jslt", 18080);
        String out = ProgramRun.main(dir, bin.toString(), "action=tohive", "tableName=user_app", "province=js",
                "netType=mobile", "provider=lt", "startTime=20150512", "endTime=20150512");
        assertTrue(out, out.contains("HiveUtil - FAILED: SemanticException"));
        assertTrue(out, out.contains("java.lang.Exception: hive执行失败！exit=3"));
        assertTrue(out, out.contains("at com.ai.dmp.download.util.HiveUtil.exec"));
        assertFalse(out, out.contains("createHiveTable end!") || out.contains("LoadDataToDmp OK OK!"));
    }
}
