/*
 * Static helpers that move library data between protobuf messages, plain fields and JSON. They
 * parse a delimited message of any generated type by reflection, parse raw bytes into MsgLibInfo,
 * copy a MsgLibInfo without its serial list, build a minimal MsgLibInfo from a BookInfo, and turn
 * its meta into a JSON search string. The methods keep no shared state. On failure they either log
 * and rethrow a generic Exception or log and return null or a partial result.
 */
package com.youdao.bisheng.utils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.youdao.bisheng.protobuf.Protos.MsgLibInfo;
import com.youdao.bisheng.protobuf.Protos.MsgLibInfo.MsgLibMeta;
import com.youdao.bisheng.protobuf.Protos.MsgLibInfo.MsgLibStatistic;
import com.youdao.bisheng.reader.book.BookInfo;
import com.youdao.bisheng.reader.book.Metadata;
import com.youdao.common.log.YLog;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtobufUtils {

    /**
     * Name of the static method looked up on the generated class; it reads one length-prefixed
     * message, so one stream can hold several messages back to back.
     */
    private static final String PROTOBUF_PARSE_METHOD = "parseDelimitedFrom";
    public static final long INVALID_REST_ID = -1;

    public static final float DISH_DISLIKE_RATE = 1.0f;
    public static final float DISH_CANCEL_RATE = -1.0f;
    public static final float DISH_LIKE_RATE = 5.0f;
    public static final float REST_CANCEL_RATE = 0.0f;

    /**
     * 将protobuf产生的input stream和protobuf的类型传入，通过反射调用parseDelimitedFrom，返回protobuf对象
     *
     * @param protoBufInputStream protobuf产生的input stream
     * @param protobufType        protobuf生成的类
     * @return 如果protobufType的类是对的，那么这个方法将返回一个protobuf的对象
     * @throws Exception 找不到或执行parseDelimitedFrom失败时
     */
    public static Object parseProtobufByReflection(InputStream protoBufInputStream, Class<?> protobufType) throws Exception {
        Method methodRef = null;
        try {
            // getMethod finds only public methods, static ones included. Any lookup failure is
            // logged and replaced by a plain Exception, so callers see only the message text.
            methodRef = protobufType.getMethod(PROTOBUF_PARSE_METHOD, InputStream.class);
        } catch (Exception e) {
            YLog.e("ProtobufUtils", "", e);
            throw new Exception("method " + PROTOBUF_PARSE_METHOD + " not found");
        }
        methodRef.setAccessible(true);
        try {
            // The method is static, so the target argument is ignored and passing the Class is
            // harmless. Protobuf's parseDelimitedFrom returns null at end of stream, so a null
            // result is possible here.
            Object dishInfo = methodRef.invoke(protobufType, protoBufInputStream);
            return dishInfo;
        } catch (Exception e) {
            YLog.e("ProtobufUtils", "", e);
            throw new Exception("fail to execute method " + PROTOBUF_PARSE_METHOD);
        }
    }

    /**
     * 将字节组转化为LibInfo
     */
    public static MsgLibInfo parseLibByte(byte[] data) {
        // Stays null when the bytes are not a valid MsgLibInfo, so callers must check for null.
        MsgLibInfo libInfo = null;
        try {
            libInfo = MsgLibInfo.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            YLog.e("ProtobufUtils", "", e);
        }
        return libInfo;
    }

    /**
     * 从lib info中剔除序列
     */
    public static MsgLibInfo removeLibInfoSerial(MsgLibInfo libInfo) {
        // With no serials, the same instance is returned unchanged and no copy is made.
        if (libInfo.getSerialList() == null || libInfo.getSerialCount() == 0) {
            return libInfo;
        }
        // Messages are immutable, so the fields are copied into a builder, the repeated serial
        // field is cleared and a new message is built; the input is left untouched.
        MsgLibInfo.Builder newLibBuilder = MsgLibInfo.newBuilder();
        newLibBuilder.mergeFrom(libInfo);
        newLibBuilder.clearSerial();
        return newLibBuilder.build();
    }

    /**
     * Builds a minimal record: the id is the book's base name, the title is its first title, it is
     * marked as not serial, and the statistic holds version 0 and size 1.
     */
    public static MsgLibInfo buildLibInfo(BookInfo bookInfo) {
        MsgLibInfo.Builder builder = MsgLibInfo.newBuilder();
        builder.setId(bookInfo.getBase().getName());
        Metadata metadata = bookInfo.getMetadata();
        MsgLibMeta.Builder metaBuilder = MsgLibMeta.newBuilder();
        metaBuilder.setTitle(metadata.getFirstTitle());
        metaBuilder.setIsSerial(false);
        builder.setMeta(metaBuilder.build());

        MsgLibStatistic.Builder statBuilder = MsgLibStatistic.newBuilder();
        statBuilder.setVersion(0);
        statBuilder.setSize(1);
        builder.setStatistic(statBuilder.build());
        return builder.build();
    }

    /**
     * 将LibInfo打包成搜索串
     */
    public static String buildLibSearchString(MsgLibInfo libInfo) {
        // Always yields a JSON object with up to three fixed keys: title, domain and abstract. If
        // a put fails, the error is logged and the keys added so far are still returned.
        JSONObject result = new JSONObject();
        MsgLibMeta meta = libInfo.getMeta();
        try {
            result.put("title", meta.getTitle());
            result.put("domain", meta.getDomain());
            result.put("abstract", meta.getAbstractHtml());
        } catch (JSONException e) {
            YLog.e("ProtobufUtils", "", e);
        }
        return result.toString();
    }

}
