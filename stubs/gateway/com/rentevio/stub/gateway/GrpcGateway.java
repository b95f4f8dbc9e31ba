package com.rentevio.stub.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;

/**
 * The gateway's gRPC side, service gw.gw of src/main/proto/gw.proto: simpleCall answers a
 * gateway path (uri "/user/v1/get_profile" = GET v1/user/profile) with the same handlers as
 * HTTPS, its data holding the same envelope; streamCall keeps a stream per logged-in user and
 * pushes events (club.room.events, bothVip) to it. Messages are read and written by field number,
 * so these classes do not depend on the generated ones.
 */
final class GrpcGateway {
    static final String SERVICE = "gw.gw";

    /** A protobuf message as field number to value (Long for varints, String for text). */
    static final class Msg {
        final Map<Integer, Object> fields = new TreeMap<>();

        static Msg of(Object... numberValue) {
            Msg m = new Msg();
            for (int i = 0; i + 1 < numberValue.length; i += 2) m.fields.put((Integer) numberValue[i], numberValue[i + 1]);
            return m;
        }

        String text(int number) {
            Object v = fields.get(number);
            return v == null ? "" : v.toString();
        }

        long number(int number) {
            Object v = fields.get(number);
            return v instanceof Long ? (Long) v : 0;
        }
    }

    static final MethodDescriptor.Marshaller<Msg> MARSHALLER = new MethodDescriptor.Marshaller<Msg>() {
        @Override
        public InputStream stream(Msg m) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                for (Map.Entry<Integer, Object> f : m.fields.entrySet()) {
                    if (f.getValue() instanceof Long) {
                        if ((Long) f.getValue() != 0) out.writeInt64(f.getKey(), (Long) f.getValue());
                    } else if (!f.getValue().toString().isEmpty()) {
                        out.writeString(f.getKey(), f.getValue().toString());
                    }
                }
                out.flush();
                return new ByteArrayInputStream(bytes.toByteArray());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Msg parse(InputStream stream) {
            try {
                CodedInputStream in = CodedInputStream.newInstance(stream);
                Msg m = new Msg();
                // Unlike a parser generated by protobuf, this loop keeps only the last value of a
                // repeated field number, because each value overwrites its entry in the TreeMap.
                // It also drops fixed32 and fixed64 fields (float, double, fixed) through
                // skipField instead of reading them.
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    int type = WireFormat.getTagWireType(tag);
                    // Varints come back as raw int64 values, so a sint32 or sint64 field keeps its
                    // zigzag encoding instead of being decoded as generated classes would. Every
                    // length-delimited field is read as UTF-8 text, so a nested message or bytes
                    // field becomes a string. If that text is not valid UTF-8, it throws an
                    // InvalidProtocolBufferException, which surfaces here as an
                    // UncheckedIOException.
                    if (type == WireFormat.WIRETYPE_VARINT) m.fields.put(WireFormat.getTagFieldNumber(tag), in.readInt64());
                    else if (type == WireFormat.WIRETYPE_LENGTH_DELIMITED) m.fields.put(WireFormat.getTagFieldNumber(tag), in.readStringRequireUtf8());
                    else in.skipField(tag);
                }
                return m;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    /** SimpleRequest {sign=1, ts=2, uri=3, params=4, data=5} to SimpleResponse {code=1, msg=2, data=3}. */
    static final MethodDescriptor<Msg, Msg> SIMPLE_CALL = MethodDescriptor.<Msg, Msg>newBuilder()
            .setType(MethodDescriptor.MethodType.UNARY)
            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, "simpleCall"))
            .setRequestMarshaller(MARSHALLER).setResponseMarshaller(MARSHALLER).build();

    /** StreamRequest {} to StreamResponse {messageType=1, data=2}. */
    static final MethodDescriptor<Msg, Msg> STREAM_CALL = MethodDescriptor.<Msg, Msg>newBuilder()
            .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, "streamCall"))
            .setRequestMarshaller(MARSHALLER).setResponseMarshaller(MARSHALLER).build();

    private static final Context.Key<String> UID = Context.key("uid");
    private static final Context.Key<String> TOKEN = Context.key("token");
    private static final Metadata.Key<String> UID_HEADER = Metadata.Key.of("uid", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> TOKEN_HEADER = Metadata.Key.of("token", Metadata.ASCII_STRING_MARSHALLER);

    private final GatewayServer gw;
    private final KeyManagerFactory keys;
    private final Map<String, List<StreamObserver<Msg>>> streams = new HashMap<>();
    private Server server;

    GrpcGateway(GatewayServer gw, KeyManagerFactory keys) {
        this.gw = gw;
        this.keys = keys;
    }

    void start(int port) throws IOException {
        ServerServiceDefinition service = ServerServiceDefinition.builder(SERVICE)
                .addMethod(SIMPLE_CALL, ServerCalls.asyncUnaryCall(this::simpleCall))
                .addMethod(STREAM_CALL, ServerCalls.asyncBidiStreamingCall(this::streamCall))
                .build();
        ServerInterceptor headers = new ServerInterceptor() {
            @Override
            public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata h, ServerCallHandler<Q, R> next) {
                Context ctx = Context.current().withValue(UID, h.get(UID_HEADER)).withValue(TOKEN, h.get(TOKEN_HEADER));
                return Contexts.interceptCall(ctx, call, h, next);
            }
        };
        server = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", port),
                        TlsServerCredentials.newBuilder().keyManager(keys.getKeyManagers()).build())
                .addService(ServerInterceptors.intercept(service, headers))
                // The app pings every 3 seconds.
                .permitKeepAliveTime(1, TimeUnit.SECONDS)
                .permitKeepAliveWithoutCalls(true)
                .build()
                .start();
    }

    int port() {
        return server == null ? -1 : server.getPort();
    }

    void stop() {
        if (server != null) server.shutdownNow();
        server = null;
    }

    private void simpleCall(Msg request, StreamObserver<Msg> response) {
        String[] route = route(request.text(3));
        String answer;
        if (route == null) {
            answer = GatewayServer.envelope(false, null, new ApiError(ApiError.NOT_FOUND, "not found: " + request.text(3)));
        } else {
            Map<String, String> query = new TreeMap<>();
            if (!request.text(4).isEmpty()) {
                query.putAll(Store.GSON.<Map<String, String>>fromJson(request.text(4), new TypeToken<Map<String, String>>() { }.getType()));
            }
            answer = answer(route[0], route[1], query, request.text(5));
        }
        response.onNext(Msg.of(1, 1L, 2, "", 3, answer));
        response.onCompleted();
    }

    /** Body text as GRPCClient4GW sends it: JSON, or a signed form (checked like over HTTPS). */
    private String answer(String method, String path, Map<String, String> query, String data) {
        String text = data.trim();
        JsonElement body = JsonNull.INSTANCE;
        if (text.startsWith("{") || text.startsWith("[")) {
            body = GatewayServer.parseJson(text);
            if (body == null) return GatewayServer.envelope(false, null, new ApiError(ApiError.BAD_PARAMS, "请求体不是 JSON"));
        } else if (!text.isEmpty()) {
            TreeMap<String, String> form = GatewayServer.parsePairs(text);
            body = Store.GSON.toJsonTree(form);
            if (method.equals("POST") && !gw.formSignOk(form)) {
                gw.log("refused grpc " + method + " " + path + ": bad sign");
                return GatewayServer.envelope(false, null, new ApiError(ApiError.BAD_SIGN, "签名错误"));
            }
        }
        return gw.dispatch(method, path, query, body, UID.get(), TOKEN.get());
    }

    /** "/user/v1/get_profile" to {"GET", "v1/user/profile"}; null when it is not such a uri. */
    static String[] route(String uri) {
        String[] parts = uri.split("/");
        if (parts.length != 4) return null;
        int cut = parts[3].indexOf('_');
        if (cut < 0) return null;
        String verb = parts[3].substring(0, cut);
        String method = verb.equals("create") ? "POST" : verb.equals("update") ? "PUT"
                : verb.equals("delete") ? "DELETE" : verb.equals("get") ? "GET" : null;
        return method == null ? null : new String[]{method, parts[2] + "/" + parts[1] + "/" + parts[3].substring(cut + 1)};
    }

    private StreamObserver<Msg> streamCall(StreamObserver<Msg> response) {
        String uid;
        synchronized (gw.store) {
            uid = gw.accounts.loginOf(UID.get(), TOKEN.get());
        }
        if (uid.isEmpty()) {
            response.onError(Status.UNAUTHENTICATED.withDescription("登录已失效").asRuntimeException());
            return new StreamObserver<Msg>() {
                @Override
                public void onNext(Msg value) {
                }

                @Override
                public void onError(Throwable t) {
                }

                @Override
                public void onCompleted() {
                }
            };
        }
        String user = uid;
        synchronized (streams) {
            streams.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(response);
        }
        ((ServerCallStreamObserver<Msg>) response).setOnCancelHandler(() -> drop(user, response));
        send(user, response, Msg.of(1, "connect_success", 2, ""));
        return new StreamObserver<Msg>() {
            @Override
            public void onNext(Msg value) {
                // The app sends nothing on the stream.
            }

            @Override
            public void onError(Throwable t) {
                drop(user, response);
            }

            @Override
            public void onCompleted() {
                drop(user, response);
                synchronized (response) {
                    response.onCompleted();
                }
            }
        };
    }

    void push(String uid, String messageType, String data) {
        List<StreamObserver<Msg>> open;
        synchronized (streams) {
            open = new ArrayList<>(streams.getOrDefault(uid, new ArrayList<>()));
        }
        for (StreamObserver<Msg> s : open) send(uid, s, Msg.of(1, messageType, 2, data));
    }

    private void send(String uid, StreamObserver<Msg> s, Msg m) {
        try {
            synchronized (s) {
                s.onNext(m);
            }
        } catch (RuntimeException e) {
            drop(uid, s);
        }
    }

    private void drop(String uid, StreamObserver<Msg> s) {
        synchronized (streams) {
            List<StreamObserver<Msg>> list = streams.get(uid);
            if (list != null) list.remove(s);
        }
    }
}
