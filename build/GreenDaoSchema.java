/*
 * Builds a version-1 greenDAO schema of four entities, sending model classes to one package and
 * DAOs to another, then writes the generated sources under the directory given as the only
 * argument. CacheDB and UserProfileDB get an autoincrement id key; the other two instead declare a
 * plain string property named id.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * Generates the greenDAO entities (data.model) and DAOs (data.db.dao) that DbUtils reads and writes:
 * GreenDaoSchema out-dir. Tables and columns take greenDAO's default names (CACHE_DB, TYPE, ...),
 * the ones DbUtils' SQL names.
 */
public class GreenDaoSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.rentevio.android.data.model");
        schema.setDefaultJavaPackageDao("com.rentevio.android.data.db.dao");
        Entity cache = schema.addEntity("CacheDB");
        cache.addIdProperty().autoincrement();
        cache.addStringProperty("username");
        cache.addStringProperty("type");
        cache.addStringProperty("content");
        Entity userProfile = schema.addEntity("UserProfileDB");
        userProfile.addIdProperty().autoincrement();
        userProfile.addStringProperty("uid");
        userProfile.addStringProperty("content");
        Entity growingIO = schema.addEntity("GrowingIOTrackDataDB");
        growingIO.addStringProperty("passportId");
        growingIO.addStringProperty("id");
        growingIO.addStringProperty("eventName");
        growingIO.addStringProperty("content");
        Entity iVideo = schema.addEntity("IVideoDB");
        iVideo.addStringProperty("passportId");
        iVideo.addStringProperty("id");
        iVideo.addStringProperty("type");
        iVideo.addStringProperty("content");
        // The output directory is created first, so a fresh path works; args[0] must be present or
        // the run stops with an index error.
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
