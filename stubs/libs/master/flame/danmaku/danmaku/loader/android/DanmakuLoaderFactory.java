package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (library not served). The Bilibili-format
 * loader reads the whole stream (an XML comment file) into memory and offers it as an
 * InputStream data source; the parser does the XML reading. Other tags give null.
 */
public final class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    private DanmakuLoaderFactory() {
    }

    public static ILoader create(String tag) {
        // Only "bili" gives a loader; "acfun" gives null here, unlike the library, which returns
        // its AcFun loader for that tag.
        return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
    }

    private static final class BiliLoader implements ILoader {

        private IDataSource<InputStream> dataSource;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            if (in == null) {
                throw new IllegalDataException("no danmaku stream");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream stream = in) {
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
            InputStream data = new ByteArrayInputStream(bytes.toByteArray());
            dataSource = new IDataSource<InputStream>() {
                @Override
                public InputStream data() {
                    return data;
                }

                @Override
                public void release() {
                }
            };
        }

        @Override
        public IDataSource<?> getDataSource() {
            return dataSource;
        }
    }
}
