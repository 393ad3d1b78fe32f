/*
 * Loads the downloaded success file into Hive by building HiveQL scripts as strings and running
 * each through HiveUtil.exec. Columns, partitions and partition_flag come from Config.tabProperty
 * for the current table. When partition_flag is "none" the file is loaded straight into the target
 * table. Otherwise it is loaded into a "_tmp" staging table where the flag is an ordinary string
 * column, and a dynamic-partition insert copies it into the target table with that column added as
 * a partition. execute runs the steps in this order.
 */
package com.ai.dmp.download;

import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.util.HiveUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加载数据到dmp
 * 
 */
public class LoadDataToDmp implements Runnable {
    private final static Log log = LogFactory.getLog(LoadDataToDmp.class);

    ParamBean paramBean = null;
    List<String> colList = new ArrayList<String>();
    List<String> partitionList = new ArrayList<String>();

    public LoadDataToDmp(ParamBean paramBean) {
        this.paramBean = paramBean;
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传数据到dmp流程
     */
    public void execute() throws Exception {
        createHiveTable();
        loadToTable();
        // The staging table exists before the load, and the target table is created before the
        // insert that fills it.
        if (!("none".equals(Config.tabProperty.get("partition_flag").toString().trim()))) {
            createDyHiveTable();
            dynamicPartition();
        }
        log.info("LoadDataToDmp OK OK!");
    }

    /**
     * 加载数据到hive预处理表
     */
    public void loadToTable() throws Exception {
        String database = Config.hiveDatabase;
        String filename = Config.adapter.getFileName(Config.dirSucdir, paramBean);
        String hivesql = "\n";
        hivesql += "use " + database + ";\n";
        // LOCAL INPATH makes Hive read the file from the local file system; OVERWRITE replaces the
        // data already in the named partition.
        hivesql += "LOAD DATA LOCAL INPATH '" + filename + "'" + "\n";
        if (!("none".equals(Config.tabProperty.get("partition_flag").toString().trim()))) {
            hivesql += "    OVERWRITE INTO TABLE " + paramBean.getTableName() + "_tmp " + "\n";
        } else {
            hivesql += "    OVERWRITE INTO TABLE " + paramBean.getTableName() + " " + "\n";
        }
        // Static partition values from getPartition, for example provider = 'a',province =
        // 'b',day_id = 7.
        hivesql += "    PARTITION (" + getPartition() + ");\n";
        HiveUtil.exec(hivesql);
        log.info("loadToPreffixTable end!");
    }

    public void dynamicPartition() throws Exception {

        String database = Config.hiveDatabase;
        String hivesql = "\n";
        hivesql += "use " + database + ";\n";
        hivesql += "set hive.exec.dynamic.partition=true;\n";
        hivesql += "set hive.exec.dynamic.partition.mode=nonstrict;\n";
        // Dynamic partitioning with nonstrict mode lets every partition column take its value from
        // the selected rows instead of a literal.
        hivesql += "insert overwrite table  " + paramBean.getTableName() + "\n";
        hivesql += "partition(" + getPartition_dy() + ")\n";
        hivesql += "select " + getColumn() + " from " + paramBean.getTableName() + "_tmp" + "\n";
        hivesql += "where day_id =" + paramBean.getDay_id() + " ";
        // The staging rows are filtered by hour only when an hour id is given; day_id is inserted
        // unquoted.
        if (!"".equals(paramBean.getHour_id())) {
            hivesql += "and hour_id =" + paramBean.getHour_id() + "\n";
        }

        HiveUtil.exec(hivesql);
        log.info("loadToPreffixTable end!");
    }

    /**
     * 创建dmp hive表
     */
    public void createHiveTable() throws Exception {

        String database = Config.hiveDatabase;
        String hivesql = "\n";
        hivesql += "use " + database + ";\n";
        if (!("none".equals(Config.tabProperty.get("partition_flag").toString().trim()))) {
            hivesql += "create table if not exists " + paramBean.getTableName() + "_tmp ( \n";
        } else {
            hivesql += "create table if not exists " + paramBean.getTableName() + " ( \n";
        }

        // The user_id and value properties hold column definitions with types, such as names
        // followed by a type; getColumn later strips the types.
        hivesql += Config.tabProperty.get("user_id").toString();
        if (!("none".equals(Config.tabProperty.get("partition_flag").toString().trim()))) {
            hivesql += "," + Config.tabProperty.get("partition_flag").toString() + " string";
        }
        if (!("none".equals(Config.tabProperty.get("value").toString().trim()))) {
            hivesql += "," + Config.tabProperty.get("value").toString() + " \n";
        }
        // The partition property supplies the partition column definitions used by both tables.
        hivesql += ")partitioned by (" + Config.tabProperty.get("partition") + ") \n";
        hivesql += "ROW FORMAT DELIMITED FIELDS TERMINATED BY '\t' " + "\n";
        hivesql += "STORED AS TextFile ;\n";

        HiveUtil.exec(hivesql);
        log.info("createHiveTable end!");
    }

    /**
     * 创建dmp hive 表
     */
    public void createDyHiveTable() throws Exception {
        String database = Config.hiveDatabase;
        String hivesql = "\n";

        // Only called when partition_flag is not "none", so the leading comma is followed by the
        // flag column.
        String partition_flag = ",";
        hivesql += "use " + database + ";\n";
        hivesql += "create table if not exists " + paramBean.getTableName() + " ( \n";
        hivesql += Config.tabProperty.get("user_id").toString();
        if (!("none".equals(Config.tabProperty.get("value").toString().trim()))) {
            hivesql += "," + Config.tabProperty.get("value").toString() + " \n";
        }
        if (!("none".equals(Config.tabProperty.get("partition_flag").toString().trim()))) {
            partition_flag += Config.tabProperty.get("partition_flag").toString() + " string";
        }
        hivesql += ")partitioned by (" + Config.tabProperty.get("partition") + partition_flag + ") \n";
        hivesql += "ROW FORMAT DELIMITED FIELDS TERMINATED BY '\t' " + "\n";
        hivesql += "STORED AS TextFile ;\n";

        HiveUtil.exec(hivesql);
        log.info("createDyHiveTable end!");
    }

    /**
     * 获取分区字段
     */
    private String getPartition() {
        // Builds the static spec for LOAD DATA, skipping empty fields. For example, provider a,
        // province b, day_id 7 and an empty hour_id give provider = 'a',province = 'b',day_id = 7.
        String partition = "";

        if (!("".equals(paramBean.getProvider()))) {
            partition = "provider = '" + paramBean.getProvider() + "'" + ",";
        }
        if (!("".equals(paramBean.getProvince()))) {
            partition += "province = '" + paramBean.getProvince() + "'" + ",";
        }
        if (!("".equals(paramBean.getDay_id()))) {
            partition += "day_id = " + paramBean.getDay_id();
        }

        if (!("".equals(paramBean.getHour_id()))) {
            partition += ",hour_id = " + paramBean.getHour_id();
        }

        return partition;
    }

    /**
     * 获取分区字段
     */
    private String getPartition_dy() {
        // Same fields by name only, with the flag column last. For example, provider and day_id
        // set and flag tag give provider,day_id,tag.
        String partition = "";
        if (!("".equals(paramBean.getProvider()))) {
            partition += "provider,";
        }
        if (!("".equals(paramBean.getProvince()))) {
            partition += "province,";
        }
        if (!("".equals(paramBean.getDay_id()))) {
            partition += "day_id";
        }
        if (!("".equals(paramBean.getHour_id()))) {
            partition += ",hour_id";
        }

        if (!("none".equals(Config.tabProperty.get("partition_flag")))) {
            partition += ",";
            partition += Config.tabProperty.get("partition_flag");
        }

        return partition;
    }

    /**
     * Data columns come first, followed by the partition columns in the same order as
     * getPartition_dy. Hive assigns dynamic partitions from the trailing select columns by
     * position, so the two orders must match.
     */
    private String getColumn() {
        String columns = splitColumn(Config.tabProperty.get("user_id").toString());
        if (!("none".equals(Config.tabProperty.get("value").toString().trim()))) {
            columns += "," + splitColumn(Config.tabProperty.get("value").toString());
        }

        if (!("".equals(paramBean.getProvider()))) {
            columns += ",provider";
        }
        if (!("".equals(paramBean.getProvince()))) {
            columns += ",province";
        }
        // Added unconditionally, unlike in getPartition_dy, which adds day_id only when it is
        // non-empty.
        columns += ",day_id";

        if (!("".equals(paramBean.getHour_id()))) {
            columns += ",hour_id";
        }
        if (!("none".equals(Config.tabProperty.get("partition_flag")))) {
            columns += "," + splitColumn(Config.tabProperty.get("partition_flag").toString());
        }
        return columns;
    }

    // 去除类型
    private String splitColumn(String str) {
        // Collapses repeated spaces so that splitting on one space yields the name first, e.g.
        // "uid  string, tags string" becomes "uid,tags".
        while (str.contains("  ")) {
            str = str.replace("  ", " ");
        }

        String rtn = "";
        for (String s : str.trim().split(",")) {
            rtn += (s.trim().split(" ")[0]) + ",";
        }
        // Drops the trailing comma; split returns at least one element, so rtn is never empty
        // here.
        rtn = rtn.substring(0, rtn.length() - 1);
        return rtn;
    }
}
