package com.soldanor.client;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.auth.Kinds;
import com.soldanor.client.auth.ProcessingException;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.client.http.ResponseWriter;
import com.soldanor.http.StatusException;
import com.soldanor.init.Failure;
import com.soldanor.init.Level;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.Logger;
import com.soldanor.util.SafeString;
import com.soldanor.util.Trace;

import java.io.IOException;

class SessionHandler extends BaseHandler<RequestHandler> implements RequestHandler {

    final Session session;


    SessionHandler(Session session) {
        super();
        this.session = session;
    }

    @Override
    public StageOutcome handle(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline pipeline)
            throws ClientException, 
                   ServingFailure,
                   StatusException, 
                   RequestException, 
                   IOException, 
                   StateException,
                   ProcessingException {
        Diagnostics.tracer.begin();
        String owner = ResponseBuffer.getSessionTag();
        Trace trace = Diagnostics.create(Diagnostics.tracer.current(), decode(-20470, -11097));
        Diagnostics.probe.record(parser);
        pipeline.addErrorListener(new StageCallback(this, trace));
        SafeString requestType = parser.getRequestType();
        if (requestType.equals(decode(-20475, 5795)) || requestType.equals(decode(-20479, 5518))) {
            SafeString path = parser.getPath();
            if (path.startsWith(decode(-20454, 13392))) {
                SafeString cmd = path.substring(decode(-20461, -18742).length());
                Session.record(decode(-20473, -22074), path, marker);
                return pipeline.start(Session.context().parser).execute(cmd, marker, parser, exchange, pipeline);
            } else if (path.equals(decode(-20462, -2123))) {
                throw new RequestException(true);
            } else if (path.startsWith(decode(-20450, -12769))) {
                SafeString cmd = path.substring(decode(-20439, -4528).length());
                Session.record(decode(-20474, 27349), path, marker);
                return pipeline.start(Session.context().parser).execute(cmd, marker, parser, exchange, pipeline);
            } else if (path.equals(decode(-20452, -25497))) {
                throw new RequestException(true);
            }
            if (Session.prefix() != null && path.startsWith(Session.prefix())) {
                SafeString cmd = path.substring(Session.prefix().length());
                Session.record(decode(-20474, 27349), path, marker);
                return pipeline.start(Session.context().parser).execute(cmd, marker, parser, exchange, pipeline);
            } else if (Session.suffix() != null && path.equals(Session.suffix())) {
                throw new RequestException(true);
            }
            // without a session tag each matching handler runs and the checks go on to the next one
            if (path.startsWith(Kinds.kinds.bindPrefix) && Kinds.supportsSession(marker.getTarget())) {
                Session.record(decode(-20446, 8861), path, marker);
                new BindHandler(this, path, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.equals(Kinds.kinds.unbindPath) && Kinds.supportsSession(marker.getTarget())) {
                Session.record(decode(-20458, -32693), path, marker);
                new UnbindHandler(this, path, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.startsWith(Kinds.kinds.controlPrefix) && Kinds.supportsSession(marker.getTarget())) {
                Session.record(decode(-20465, 12377), path, marker);
                new ControlHandler(this, path, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.equals(Kinds.kinds.statusPath) && Kinds.supportsSession(marker.getTarget())) {
                Session.record(decode(-20472, -11231), path, marker);
                new StatusHandler(this, path, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.equals(decode(-20427, 28810)) && Kinds.supportsError(marker.getTarget())) {
                Session.record(decode(-20433, 13791), path, marker);
                new ErrorReportHandler(this, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.equals(decode(-20437, 3759)) && Kinds.supportsControl(marker.getTarget())) {
                Session.record(decode(-20451, -31132), path, marker);
                new ResetHandler(this, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            } if (path.startsWith("") && Kinds.supportsResource(marker.getTarget())) {
                Session.record(decode(-20468, 18418), path, marker);
                Kinds.prepare(marker, parser);
                new ResourceHandler(this, path, marker, parser, exchange).execute(exchange);
                if (owner == null) return null;
            }
            throw new RequestException(false);
        }
        if (requestType.equals(decode(-20469, 25736))) {
            exchange.setStatus(4);
            SafeString path = parser.getPath();
            Session.record(decode(-20459, 15151), path, marker);
            ResponseWriter writer = exchange.openResponse();
            respond: {
                if (path.startsWith(decode(-20439, -4528)) || path.equals(decode(-20447, 26517))) {
                    writer.writeStatus(parser.getRequestId(), 200, decode(-20478, 29542));
                    boolean verbose = Access.allows(parser, marker.getLogContext());
                    Sender.send(exchange, null, null, verbose);
                    if (owner == null) break respond;
                }
                if (Session.prefix() != null && (path.startsWith(Session.prefix()) || path.equals(Session.suffix()))) {
                    writer.writeStatus(parser.getRequestId(), 200, decode(-20466, -6946));
                    boolean verbose = Access.allows(parser, marker.getLogContext());
                    Sender.send(exchange, null, null, verbose);
                    if (owner == null) break respond;
                }
                if (path.startsWith(Kinds.kinds.bindPrefix) && Kinds.supportsSession(marker.getTarget())) {
                    new AckHandler(this, path, marker, parser, exchange).execute(exchange);
                    if (owner == null) break respond;
                }
                if (path.equals(Kinds.kinds.unbindPath) && Kinds.supportsSession(marker.getTarget())) {
                    new CloseHandler(this, path, marker, parser, exchange).execute(exchange);
                    if (owner == null) break respond;
                }
                if ((path.startsWith(Kinds.kinds.controlPrefix) || path.equals(Kinds.kinds.statusPath))
                        && Kinds.supportsSession(marker.getTarget())) {
                    writer.writeStatus(parser.getRequestId(), 200, decode(-20466, -6946));
                    if (owner == null) break respond;
                }
                writer.writeStatus(parser.getRequestId(), 200, decode(-20466, -6946));
            }
            exchange.reset();
            if (owner == null) return null;
        }
        if (requestType.equals(decode(-20464, 24256))) {
            exchange.setStatus(4);
            SafeString path = parser.getPath();
            Session.record(decode(-20455, -607), path, marker);
            SafeString cookie = parser.getHeader(decode(-20428, -23646));
            SafeString host = parser.getHeader(decode(-20445, 15193));
            ResponseWriter writer = exchange.openResponse();
            writer.writeStatus(parser.getRequestId(), 200, decode(-20466, -6946));
            if (cookie != null || host != null) writer.writeHeader(decode(-20463, -643), Session.ownerId(), Session.sessionId());
            exchange.reset();
            if (owner == null) return null;
        }
        Logger.log(Session.logTag(), decode(-20449, 6809) + parser.getRequestType().truncate(30), marker.getLogContext());
        Session.record(decode(-20443, 13318), parser.getSession(), marker);
        ResponseWriter writer = exchange.openResponse();
        writer.writeStatus(parser.getRequestId(), 501, decode(-20444, -9526));
        writer.close();
        return null;
    }

    @Override
    public StageOutcome handleError(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline pipeline)
            throws IOException, StateException {
        String owner = ResponseBuffer.getSessionTag();
        try {
            StageOutcome outcome = delegate().handle(marker, parser, exchange, pipeline);
            assert (outcome == null);
            return null;
        } catch (RequestException exception) {
            assert (!exchange.isPending());
            assert (parser.getSession() != null);
            if (exception.isBadRequest()) {
                Session.record(decode(-20460, 21283), parser.getSession(), marker);
                exchange.finish();
                ResponseWriter writer = exchange.openResponse();
                writer.writeStatus(parser.getRequestId(), 400, decode(-20438, -27934));
                writer.close();
                if (owner == null) return null;
            }
            Session.record(decode(-20448, 24369), parser.getSession(), marker);
            exchange.finish();
            Session.complete(parser, exchange, false);
            return null;
        } catch (ClientException exception) {
            assert (!exchange.isPending());
            assert (parser.getSession() != null);
            Logger.log(Session.logTag(), decode(-20434, -16191), marker.getLogContext());
            Session.record(decode(-20435, -2227), parser.getSession(), marker);
            exchange.finish();
            ResponseWriter writer = exchange.openResponse();
            writer.writeStatus(parser.getRequestId(), 400, decode(-20471, -31738));
            writer.close();
            Logger.logAt(Session.logTag(), Level.ERROR, decode(-20442, -9274) + exception.getMessage(), marker.getLogContext());
        } catch (ServingFailure flags) {
            if (!exchange.isPending()) {
                assert (parser.getSession() != null);
                Logger.log(Session.logTag(), decode(-20467, -24125), marker.getLogContext());
                Session.record(decode(-20440, -22705), parser.getSession(), marker);
                exchange.finish();
                ResponseWriter writer = exchange.openResponse();
                writer.writeStatus(parser.getRequestId(), 500, decode(-20476, 1484));
                writer.close();
                flags.report(Session.logTag(), Level.ERROR, decode(-20480, 9));
                if (owner == null) return null;
            }
            flags.report(Session.logTag(), Level.ERROR, decode(-20436, -2593));
        } catch (StatusException exception) {
            assert (!exchange.isPending());
            assert (parser.getSession() != null);
            Logger.log(Session.logTag(), decode(-20441, -9393) + exception.getMessage(), marker.getLogContext());
            Session.record(decode(-20457, 19528), parser.getSession(), marker);
            exchange.finish();
            ResponseWriter writer = exchange.openResponse();
            writer.writeStatus(parser.getSession().id(), exception.getStatusCode(), exception.getDetail());
            writer.close();
        } catch (ProcessingException exception) {
            assert (!exchange.isPending());
            assert (parser.getSession() != null);
            exchange.finish();
            ResponseWriter writer = exchange.openResponse();
            writer.writeStatus(parser.getRequestId(), 401, decode(-20477, 32255));
            writer.setHeader(decode(-20456, -28145), decode(-20453, 3556));
            writer.close();
            exchange.setLength(exception.getMessage().length());
            exchange.getBody().write(exception.getMessage());
        }
        return null;
    }
    
    
    private static final String[] encoded;
    private static final String[] cache;

    static private Failure wrap(Failure failure) {
        return failure;
    }

    // decodes the stored string at the index given by the first key, using the second key, and caches it
    private static String decode(int primary, int secondary) {
        int index = (primary ^ 45060) & 65535;
        if (cache[index] == null) {
            if (encoded[index] == null) return ""; // empty table
            char[] token = encoded[index].toCharArray();
            int r1 = 165;
            switch (token[0] & 255) {
                case 0:
                    r1 = 184;
                    break;
                case 1:
                    r1 = 144;
                    break;
                case 2:
                    r1 = 135;
                    break;
                case 3:
                    r1 = 187;
                    break;
                case 4:
                    r1 = 180;
                    break;
                case 5:
                    r1 = 87;
                    break;
                case 6:
                    r1 = 236;
                    break;
                case 7:
                    r1 = 182;
                    break;
                case 8:
                    r1 = 192;
                    break;
                case 9:
                    r1 = 110;
                    break;
                case 10:
                    r1 = 169;
                    break;
                case 11:
                    r1 = 222;
                    break;
                case 12:
                    r1 = 234;
                    break;
                case 13:
                    r1 = 6;
                    break;
                case 14:
                    r1 = 243;
                    break;
                case 15:
                    r1 = 36;
                    break;
                case 16:
                    r1 = 1;
                    break;
                case 17:
                    r1 = 66;
                    break;
                case 18:
                    r1 = 130;
                    break;
                case 19:
                    r1 = 193;
                    break;
                case 20:
                    r1 = 68;
                    break;
                case 21:
                    r1 = 42;
                    break;
                case 22:
                    r1 = 153;
                    break;
                case 23:
                    r1 = 83;
                    break;
                case 24:
                    r1 = 252;
                    break;
                case 25:
                    r1 = 123;
                    break;
                case 26:
                    r1 = 227;
                    break;
                case 27:
                    r1 = 138;
                    break;
                case 28:
                    r1 = 69;
                    break;
                case 29:
                    r1 = 216;
                    break;
                case 30:
                    r1 = 176;
                    break;
                case 31:
                    r1 = 206;
                    break;
                case 32:
                    r1 = 219;
                    break;
                case 33:
                    r1 = 100;
                    break;
                case 34:
                    r1 = 67;
                    break;
                case 35:
                    r1 = 50;
                    break;
                case 36:
                    r1 = 240;
                    break;
                case 37:
                    r1 = 93;
                    break;
                case 38:
                    r1 = 102;
                    break;
                case 39:
                    r1 = 30;
                    break;
                case 40:
                    r1 = 247;
                    break;
                case 41:
                    r1 = 106;
                    break;
                case 42:
                    r1 = 208;
                    break;
                case 43:
                    r1 = 118;
                    break;
                case 44:
                    r1 = 241;
                    break;
                case 45:
                    r1 = 37;
                    break;
                case 46:
                    r1 = 152;
                    break;
                case 47:
                    r1 = 119;
                    break;
                case 48:
                    r1 = 171;
                    break;
                case 49:
                    r1 = 91;
                    break;
                case 50:
                    r1 = 185;
                    break;
                case 51:
                    r1 = 231;
                    break;
                case 52:
                    r1 = 63;
                    break;
                case 53:
                    r1 = 11;
                    break;
                case 54:
                    r1 = 82;
                    break;
                case 55:
                    r1 = 26;
                    break;
                case 56:
                    r1 = 103;
                    break;
                case 57:
                    r1 = 15;
                    break;
                case 58:
                    r1 = 7;
                    break;
                case 59:
                    r1 = 149;
                    break;
                case 60:
                    r1 = 71;
                    break;
                case 61:
                    r1 = 99;
                    break;
                case 62:
                    r1 = 88;
                    break;
                case 63:
                    r1 = 126;
                    break;
                case 64:
                    r1 = 188;
                    break;
                case 65:
                    r1 = 204;
                    break;
                case 66:
                    r1 = 45;
                    break;
                case 67:
                    r1 = 38;
                    break;
                case 68:
                    r1 = 186;
                    break;
                case 69:
                    r1 = 78;
                    break;
                case 70:
                    r1 = 148;
                    break;
                case 71:
                    r1 = 232;
                    break;
                case 72:
                    r1 = 195;
                    break;
                case 73:
                    r1 = 96;
                    break;
                case 74:
                    r1 = 41;
                    break;
                case 75:
                    r1 = 57;
                    break;
                case 76:
                    r1 = 209;
                    break;
                case 77:
                    r1 = 194;
                    break;
                case 78:
                    r1 = 253;
                    break;
                case 79:
                    r1 = 112;
                    break;
                case 80:
                    r1 = 189;
                    break;
                case 81:
                    r1 = 210;
                    break;
                case 82:
                    r1 = 48;
                    break;
                case 83:
                    r1 = 51;
                    break;
                case 84:
                    r1 = 163;
                    break;
                case 85:
                    r1 = 249;
                    break;
                case 86:
                    r1 = 223;
                    break;
                case 87:
                    r1 = 64;
                    break;
                case 88:
                    r1 = 228;
                    break;
                case 89:
                    r1 = 10;
                    break;
                case 90:
                    r1 = 147;
                    break;
                case 91:
                    r1 = 140;
                    break;
                case 92:
                    r1 = 113;
                    break;
                case 93:
                    r1 = 92;
                    break;
                case 94:
                    r1 = 127;
                    break;
                case 95:
                    r1 = 205;
                    break;
                case 96:
                    r1 = 157;
                    break;
                case 97:
                    r1 = 101;
                    break;
                case 98:
                    r1 = 134;
                    break;
                case 99:
                    r1 = 53;
                    break;
                case 100:
                    r1 = 166;
                    break;
                case 101:
                    r1 = 29;
                    break;
                case 102:
                    r1 = 77;
                    break;
                case 103:
                    r1 = 8;
                    break;
                case 104:
                    r1 = 237;
                    break;
                case 105:
                    r1 = 40;
                    break;
                case 106:
                    r1 = 80;
                    break;
                case 107:
                    r1 = 251;
                    break;
                case 108:
                    r1 = 133;
                    break;
                case 109:
                    r1 = 203;
                    break;
                case 110:
                    r1 = 175;
                    break;
                case 111:
                    r1 = 220;
                    break;
                case 112:
                    r1 = 226;
                    break;
                case 113:
                    r1 = 131;
                    break;
                case 114:
                    r1 = 244;
                    break;
                case 115:
                    r1 = 212;
                    break;
                case 116:
                    r1 = 31;
                    break;
                case 117:
                    r1 = 183;
                    break;
                case 118:
                    r1 = 114;
                    break;
                case 119:
                    r1 = 60;
                    break;
                case 120:
                    r1 = 85;
                    break;
                case 121:
                    r1 = 116;
                    break;
                case 122:
                    r1 = 151;
                    break;
                case 123:
                    r1 = 55;
                    break;
                case 124:
                    r1 = 32;
                    break;
                case 125:
                    r1 = 162;
                    break;
                case 126:
                    r1 = 156;
                    break;
                case 127:
                    r1 = 75;
                    break;
                case 128:
                    r1 = 81;
                    break;
                case 129:
                    r1 = 9;
                    break;
                case 130:
                    r1 = 207;
                    break;
                case 131:
                    r1 = 105;
                    break;
                case 132:
                    r1 = 111;
                    break;
                case 133:
                    r1 = 47;
                    break;
                case 134:
                    r1 = 21;
                    break;
                case 135:
                    r1 = 173;
                    break;
                case 136:
                    r1 = 124;
                    break;
                case 137:
                    r1 = 117;
                    break;
                case 138:
                    r1 = 132;
                    break;
                case 139:
                    r1 = 104;
                    break;
                case 140:
                    r1 = 18;
                    break;
                case 141:
                    r1 = 164;
                    break;
                case 142:
                    r1 = 136;
                    break;
                case 143:
                    r1 = 24;
                    break;
                case 144:
                    r1 = 97;
                    break;
                case 145:
                    r1 = 86;
                    break;
                case 146:
                    r1 = 121;
                    break;
                case 147:
                    r1 = 179;
                    break;
                case 148:
                    r1 = 39;
                    break;
                case 149:
                    r1 = 28;
                    break;
                case 150:
                    r1 = 84;
                    break;
                case 151:
                    r1 = 125;
                    break;
                case 152:
                    r1 = 196;
                    break;
                case 153:
                    r1 = 122;
                    break;
                case 154:
                    r1 = 62;
                    break;
                case 155:
                    r1 = 235;
                    break;
                case 156:
                    r1 = 120;
                    break;
                case 157:
                    r1 = 79;
                    break;
                case 158:
                    r1 = 225;
                    break;
                case 159:
                    r1 = 242;
                    break;
                case 160:
                    r1 = 143;
                    break;
                case 161:
                    r1 = 190;
                    break;
                case 162:
                    r1 = 0;
                    break;
                case 163:
                    r1 = 139;
                    break;
                case 164:
                    r1 = 89;
                    break;
                case 165:
                    r1 = 211;
                    break;
                case 166:
                    r1 = 108;
                    break;
                case 167:
                    r1 = 167;
                    break;
                case 168:
                    r1 = 168;
                    break;
                case 169:
                    r1 = 4;
                    break;
                case 170:
                    r1 = 177;
                    break;
                case 171:
                    r1 = 155;
                    break;
                case 172:
                    r1 = 5;
                    break;
                case 173:
                    r1 = 217;
                    break;
                case 174:
                    r1 = 248;
                    break;
                case 175:
                    r1 = 23;
                    break;
                case 176:
                    r1 = 98;
                    break;
                case 177:
                    r1 = 160;
                    break;
                case 178:
                    r1 = 95;
                    break;
                case 179:
                    r1 = 74;
                    break;
                case 180:
                    r1 = 150;
                    break;
                case 181:
                    r1 = 34;
                    break;
                case 182:
                    r1 = 115;
                    break;
                case 183:
                    r1 = 137;
                    break;
                case 184:
                    r1 = 12;
                    break;
                case 185:
                    r1 = 218;
                    break;
                case 186:
                    r1 = 250;
                    break;
                case 187:
                    r1 = 154;
                    break;
                case 188:
                    r1 = 44;
                    break;
                case 189:
                    r1 = 199;
                    break;
                case 190:
                    r1 = 109;
                    break;
                case 191:
                    r1 = 43;
                    break;
                case 192:
                    r1 = 72;
                    break;
                case 193:
                    r1 = 198;
                    break;
                case 194:
                    r1 = 94;
                    break;
                case 195:
                    r1 = 17;
                    break;
                case 196:
                    r1 = 22;
                    break;
                case 197:
                    r1 = 27;
                    break;
                case 198:
                    r1 = 46;
                    break;
                case 199:
                    r1 = 191;
                    break;
                case 200:
                    r1 = 20;
                    break;
                case 201:
                    r1 = 58;
                    break;
                case 202:
                    r1 = 3;
                    break;
                case 203:
                    r1 = 170;
                    break;
                case 204:
                    r1 = 178;
                    break;
                case 205:
                    r1 = 73;
                    break;
                case 206:
                    r1 = 33;
                    break;
                case 207:
                    r1 = 76;
                    break;
                case 208:
                    r1 = 239;
                    break;
                case 209:
                    r1 = 107;
                    break;
                case 210:
                    r1 = 52;
                    break;
                case 211:
                    r1 = 172;
                    break;
                case 212:
                    r1 = 159;
                    break;
                case 213:
                    r1 = 19;
                    break;
                case 214:
                    r1 = 14;
                    break;
                case 215:
                    r1 = 65;
                    break;
                case 216:
                    r1 = 25;
                    break;
                case 217:
                    r1 = 213;
                    break;
                case 218:
                    r1 = 202;
                    break;
                case 219:
                    r1 = 214;
                    break;
                case 220:
                    r1 = 129;
                    break;
                case 221:
                    r1 = 158;
                    break;
                case 222:
                    r1 = 13;
                    break;
                case 223:
                    r1 = 54;
                    break;
                case 224:
                    r1 = 200;
                    break;
                case 225:
                    r1 = 254;
                    break;
                case 226:
                    r1 = 246;
                    break;
                case 227:
                    r1 = 90;
                    break;
                case 228:
                    r1 = 245;
                    break;
                case 229:
                    r1 = 16;
                    break;
                case 230:
                    r1 = 70;
                    break;
                case 231:
                    r1 = 128;
                    break;
                case 232:
                    r1 = 201;
                    break;
                case 233:
                    r1 = 61;
                    break;
                case 234:
                    r1 = 2;
                    break;
                case 235:
                    r1 = 161;
                    break;
                case 236:
                    r1 = 56;
                    break;
                case 237:
                    r1 = 142;
                    break;
                case 238:
                    r1 = 141;
                    break;
                case 239:
                    r1 = 229;
                    break;
                case 240:
                    r1 = 59;
                    break;
                case 241:
                    r1 = 255;
                    break;
                case 242:
                    r1 = 224;
                    break;
                case 243:
                    r1 = 181;
                    break;
                case 244:
                    r1 = 146;
                    break;
                case 245:
                    r1 = 197;
                    break;
                case 246:
                    r1 = 215;
                    break;
                case 247:
                    r1 = 35;
                    break;
                case 248:
                    r1 = 230;
                    break;
                case 249:
                    r1 = 49;
                    break;
                case 250:
                    r1 = 174;
                    break;
                case 251:
                    r1 = 145;
                    break;
                case 252:
                    r1 = 238;
                    break;
                case 253:
                    r1 = 221;
                    break;
                case 254:
                    r1 = 233;
            }
            int k1 = (secondary & 255) - r1;
            if (k1 < 0) {
                k1 += 256;
            }
            int k2 = ((secondary & 65535) >>> 8) - r1;
            if (k2 < 0) {
                k2 += 256;
            }
            for (int i = 0; i < token.length; ++i) {
                if (i % 2 == 0) {
                    token[i] = (char)(token[i] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ token[i]) & 255;
                    continue;
                }
                token[i] = (char)(token[i] ^ k2);
                k2 = ((k2 >>> 3 | k2 << 5) ^ token[i]) & 255;
            }
            cache[index] = new String(token).intern();
        }
        return cache[index];
    }

    // unpacks the stored strings from two blobs of length-prefixed chunks
    static {
        String[] values = new String[50];
        int count = 0;
        String blob = "";
        int length = "".length();
        char size = '\u0015';
        int index = -1;
        boolean last = false;
        while (true) {
            if (blob.length() == 0) break; // the string table was left empty
            String part = blob.substring(++index, index + size);
            char[] chars = part.toCharArray();
            int position = 0;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (75 ^ key));
                position++;
            } while (position < chars.length);
            values[count++] = new String(chars).intern();
            if ((index += size) < length) {
                size = blob.charAt(index);
                continue;
            }
            if (last) {
                break;
            }
            blob = "";
            length = "".length();
            size = '\u001d';
            index = -1;
            last = true;
        }
        encoded = values;
        cache = new String[50];
    }
}
