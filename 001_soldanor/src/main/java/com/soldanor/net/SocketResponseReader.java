/*
 * Reads the connection preamble that a peer sends first on a blocking socket channel and extracts
 * the client's source address and port from it. The preamble is either a 16-byte binary header
 * followed by an address block, or a single CRLF-terminated text line. receive arms a read timeout
 * on the shared scheduler, fills the pooled input buffer, dispatches on the first byte to the
 * binary or the text parser, and always moves the buffer into pendingBuffer afterwards. After
 * receive the caller calls detachBuffer once to take over any bytes read past the preamble, or
 * calls close to release the buffers.
 */
package com.soldanor.net;

import com.soldanor.init.Level;
import com.soldanor.net.channel.BufferHandle;
import com.soldanor.util.InvalidNumberException;
import com.soldanor.util.LogHelper;
import com.soldanor.util.SafeString;
import com.soldanor.util.Tokenizer;
import com.soldanor.util.ValueParser;
import com.soldanor.util.timer.TimeoutScheduler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * Each instance serves one receive on one channel: receive asserts inputBuffer is held and
 * pendingBuffer is empty, and leaves the opposite state.
 */
public class SocketResponseReader {

  /**
   * Table filled by the static block; sdecode reads its slots by index and decodes them, and
   * returns an empty string for a null slot.
   */
  private static final String[] encodedStrings;

  /**
   * Lazy cache parallel to encodedStrings, so each slot is decoded at most once and later lookups
   * return the interned result.
   */
  private static final String[] decodedStrings;

  // Builds the encoded string table from the packed sources
  static{
    // Forty slots, the same size as decodedStrings; every index that decode produces must stay
    // below 40.
    String[] target=new String[40];
    int pos=0;
    String source="";
    int sourceLength=source.length();
    char segmentLength='\u001c';
    int sourceIndex=-1;
    int sourceKey=52;
    boolean lastSource=false;
    while(sourceLength > 0){
      sourceIndex++;
      // A segment is the segmentLength characters after the current length position; the character
      // that follows a segment gives the next segment's length.
      char[] charSet=source.substring(sourceIndex,sourceIndex + segmentLength).toCharArray();
      int charIndex=0;
      do{
        int mask;
        switch(charIndex % 7){
          case 0:
            mask=23;
            break;
          case 1:
            mask=11;
            break;
          case 2:
            mask=26;
            break;
          case 3:
            mask=113;
            break;
          case 4:
            mask=103;
            break;
          case 5:
            mask=19;
            break;
          default:
            mask=112;
        }
        // Each character is XORed with sourceKey combined with a mask that cycles with the
        // character's position modulo 7.
        charSet[charIndex]=(char)(charSet[charIndex] ^ (sourceKey ^ mask));
        charIndex++;
      }
      while(charIndex < charSet.length);
      target[pos++]=new String(charSet).intern();
      sourceIndex+=segmentLength;
      // When the current source has no more characters, a second source with its own key and
      // initial length is processed once; lastSource ends the loop after it.
      if(sourceIndex < sourceLength){
        segmentLength=source.charAt(sourceIndex);
        continue;
      }
      if(lastSource){
        break;
      }
      source="";
      sourceLength=source.length();
      segmentLength='"';
      sourceIndex=-1;
      sourceKey=37;
      lastSource=true;
    }
    encodedStrings=target;
    decodedStrings=new String[40];
  }

  /**
   * Both the capacity and the limit of the input buffer, and the longest text line accepted
   * including CRLF. The newline may sit at index 119 at most, which gives a 120-byte line.
   */
  private static final int maxLineLength=120;

  /**
   * Fixed binary header size: 12 signature bytes, a version/command byte, a family/transport byte
   * and a two-byte big-endian body length.
   */
  private static final int headerLength=16;

  private static final byte[] signature=new byte[]{};

  private static final com.soldanor.init.Logger log=com.soldanor.init.Logger.getLogger(SocketResponseReader.decode(-1302,-594));

  /**
   * Shared by all readers. receive schedules one ReadTimeoutTask on it before each blocking read.
   */
  private static TimeoutScheduler executor=new TimeoutScheduler(SocketResponseReader.decode(-1326,-6050));

  /**
   * Turns a text address token into an InetAddress through SafeString.parse in parseAddress.
   */
  private static final ValueParser<InetAddress,UnknownHostException> addressResolver=new HostResolver();

  private final SocketChannel channel;

  /**
   * Volatile, so that any thread reading it through inputBufferOf sees the change to null that
   * receive makes when it finishes.
   */
  private volatile BufferHandle inputBuffer;

  /**
   * Holds the buffer from the end of receive until detachBuffer or close takes it; it is null
   * before receive.
   */
  private BufferHandle pendingBuffer;

  public SocketResponseReader(SocketChannel channel) throws IOException{
    super();
    this.channel=channel;
    // Blocking mode makes each read wait until at least one byte or end of stream arrives, which
    // readInto relies on when it asserts a nonzero count.
    channel.configureBlocking(true);
    this.inputBuffer=BufferHandle.allocate(maxLineLength,0);
    // Capping the limit at maxLineLength means no read can take in more than one maximum-length
    // text line.
    this.inputBuffer.buffer().limit(maxLineLength);
    this.pendingBuffer=null;
  }

  public void onReady(){
  }

  public RemoteEndpoint receive(long timeout) throws IOException, InvalidHeaderException, ChannelReadException{
    assert (this.inputBuffer != null) && (this.pendingBuffer == null);
    ByteBuffer buffer=this.inputBuffer.buffer();
    // The timeout is armed before the first read because that read blocks until data arrives.
    executor.schedule(new ReadTimeoutTask(this),timeout);
    this.readInto(buffer);
    assert buffer.position() >= 1;
    try{
      // A first byte of 13 (carriage return) marks the binary header. Any other first byte is
      // treated as the start of a text line.
      return (buffer.get(0) == 13) ? parseBinaryResponse(buffer) : parseTextResponse(buffer);
    }
    finally{
      // Runs on success and on exception alike, so detachBuffer or close always finds the buffer
      // in pendingBuffer.
      this.pendingBuffer=this.inputBuffer;
      this.inputBuffer=null;
    }
  }

  private void readInto(ByteBuffer buffer) throws IOException, ChannelReadException{
    // A read of -1 means end of stream and is turned into an IOException. A read of 0 is not
    // expected, because the channel blocks and every caller leaves room in the buffer.
    int read=channel.read(buffer);
    if(read == -1){
      throw new IOException(SocketResponseReader.decode(-1297,-14893));
    }
    assert read != 0;
  }

  private RemoteEndpoint parseBinaryResponse(ByteBuffer buffer) throws IOException, InvalidHeaderException, ChannelReadException{

    // The buffer is still in write mode, so position counts the bytes read so far; reading
    // continues until all 16 header bytes are present.
    while(buffer.position() < headerLength){
      this.readInto(buffer);
    }
    buffer.flip();
    // Index of the header's first byte in the array that takeBytes returns. That is arrayOffset
    // plus position for a heap buffer, and 0 for a copied array.
    int headerOffset=this.startOffset(buffer);
    byte[] header=this.takeBytes(buffer,headerLength);

    assert signature.length == 12;
    for(int i=0;i < 12;i++){
      if(header[headerOffset + i] != signature[i]){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1322,-21435));
      }
    }

    // upper nibble: version, lower nibble: command
    if((header[headerOffset + 12] & 0xf0) != (2 << 4)){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1298,2644));
    }


    // Command nibble must be 0 or 1; command 0 takes no address and only skips the body.
    if((header[headerOffset + 12] & 0x0f) > 1){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1335,17533));
    }


    // upper nibble: address family, lower nibble: transport
    if((header[headerOffset + 13] & 0xf0) > 3 << 4){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1342,6991));
    }

    if((header[headerOffset + 13] & 0x0f) > 2){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1342,6991));
    }

    // Unsigned big-endian body length; for example the bytes 0x00 0x24 give 36.
    int bodyLength=readShort(header,headerOffset + 14);

    boolean useIpv4;
    boolean useIpv6;
    if((header[headerOffset + 12] & 0x0f) == 0){

      useIpv4=false;
      useIpv6=false;
      LogHelper.log(log,Level.DEBUG,SocketResponseReader.decode(-1300,-15336),channel.socket());
    }
    else{
      // 0x11 (family 1, transport 1) needs a 12-byte block: two 4-byte addresses and two 2-byte
      // ports.
      if(header[headerOffset + 13] == (1 << 4 | 1)){
        useIpv4=true;
        useIpv6=false;
        if(bodyLength < 12){
          throw new InvalidHeaderException(SocketResponseReader.decode(-1330,-4314));
        }
      }
      else if(header[headerOffset + 13] == (2 << 4 | 1)){
        useIpv4=false;
        useIpv6=true;
        if(bodyLength < 36){
          throw new InvalidHeaderException(SocketResponseReader.decode(-1320,29615));
        }
      }
      else{
        // Any other family/transport pair produces no endpoint, and the whole body is skipped.
        // 0x00 is logged at info, anything else at warn.
        useIpv4=false;
        useIpv6=false;
        if(header[headerOffset + 13] != 0){
          LogHelper.log(log,Level.WARN,SocketResponseReader.decode(-1318,-13312),channel.socket());
        }
        else{
          LogHelper.log(log,Level.INFO,SocketResponseReader.decode(-1317,27048),channel.socket());
        }
      }
    }

    RemoteEndpoint endpoint=null;
    if(useIpv4 || useIpv6){

      int addressLength=useIpv4 ? 12 : 36;
      // If fewer bytes than the address block are left after the header, compact moves them to the
      // front and switches back to write mode. Reading then continues until the block fits; 36
      // bytes always fit in the 120-byte buffer.
      if(buffer.remaining() < addressLength){
        buffer.compact();
        while(buffer.position() < addressLength){
          this.readInto(buffer);
        }
        buffer.flip();
      }
      // Recomputed because compact may have moved the data to the start of the array.
      int offset=this.startOffset(buffer);
      byte[] body=this.takeBytes(buffer,addressLength);

      InetAddress sourceAddress;
      InetAddress targetAddress;
      int sourcePort;
      int targetPort;
      if(useIpv4){
        byte[] clientIpv4Address=new byte[4];
        // Block layout: source address, then destination address, then source port, then
        // destination port.
        System.arraycopy(body,offset,clientIpv4Address,0,4);
        sourceAddress=toAddress(clientIpv4Address,useIpv4,useIpv6);
        System.arraycopy(body,offset + 4,clientIpv4Address,0,4);
        targetAddress=toAddress(clientIpv4Address,useIpv4,useIpv6);
        sourcePort=readShort(body,offset + 8);
        targetPort=readShort(body,offset + 10);
      }
      else{
        assert useIpv6;
        byte[] clientIpv6Address=new byte[16];
        System.arraycopy(body,offset,clientIpv6Address,0,16);
        sourceAddress=toAddress(clientIpv6Address,useIpv4,useIpv6);
        System.arraycopy(body,offset + 16,clientIpv6Address,0,16);
        targetAddress=toAddress(clientIpv6Address,useIpv4,useIpv6);
        sourcePort=readShort(body,offset + 32);
        targetPort=readShort(body,offset + 34);
      }
      if(log.isDebugEnabled()){
        String tunnel=sourceAddress.getHostAddress() + "" + sourcePort + SocketResponseReader.decode(-1341,-26439) + targetAddress.getHostAddress() + "" + targetPort;
        LogHelper.log(log,Level.DEBUG,SocketResponseReader.decode(-1314,-29758) + tunnel,channel.socket());
      }
      // Only the source address and port form the result. The destination is used only in the
      // debug log.
      endpoint=new RemoteEndpoint(sourceAddress,sourcePort);
      // Leaves only the part of the body past the address block to skip; for example an IPv4 body
      // length of 20 leaves 8.
      bodyLength-=addressLength;
    }

    // skip the rest of the body
    while(bodyLength > 0){
      if(bodyLength > buffer.remaining()){

        bodyLength-=buffer.remaining();
        buffer.clear();
        this.readInto(buffer);
        buffer.flip();
      }
      else{
        buffer.position(buffer.position() + bodyLength);
        break;
      }
    }
    return endpoint;
  }

  private static InetAddress toAddress(byte[] address,boolean useIpv4,boolean useIpv6) throws InvalidHeaderException{
    InetAddress result;
    try{
      // getByAddress takes 4- or 16-byte arrays. Its UnknownHostException and any other throwable
      // are both wrapped, so callers only ever see InvalidHeaderException.
      result=InetAddress.getByAddress(address);
    }
    catch(UnknownHostException e){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1343,10658),e);
    }
    catch(Throwable t){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1325,5656),t);
    }
    checkAddress(result,useIpv4,useIpv6);
    return result;
  }

  private static void checkAddress(InetAddress address,boolean useIpv4,boolean useIpv6) throws InvalidHeaderException{
    // any address is accepted
  }

  private int readShort(byte[] data,int offset){
    // Masks undo sign extension of Java bytes; for example 0xFF, 0x10 gives 0xFF10, which is
    // 65296, not a negative value.
    return ((data[offset] << 8) & 0xff00) | (data[offset + 1] & 0x00ff);
  }


  private final int startOffset(ByteBuffer buffer){
    // Pairs with takeBytes: a heap buffer is read in place, so the offset is needed, while a
    // direct buffer is copied from position 0.
    if(buffer.hasArray()){
      return buffer.arrayOffset() + buffer.position();
    }
    else{
      return 0;
    }
  }


  // returns the whole backing array when there is one; use startOffset for the position
  private final byte[] takeBytes(ByteBuffer buffer,int length){
    if(buffer.hasArray()){


      assert length <= buffer.remaining();
      byte[] bytes=buffer.array();
      buffer.position(buffer.position() + length);
      return bytes;
    }
    else{
      // A buffer without a backing array yields an array of exactly length bytes, which is why
      // startOffset returns 0 for it. Both branches advance position by length.
      byte[] bytes=new byte[length];
      buffer.get(bytes);
      return bytes;
    }
  }

  private RemoteEndpoint parseTextResponse(ByteBuffer buffer) throws IOException, InvalidHeaderException, ChannelReadException{

    // Scans from the start of the buffer over the bytes read so far; position is the write count
    // because the buffer is still in write mode.
    int bufferPos=0;
    while(true){

      while((bufferPos < buffer.position()) && (buffer.get(bufferPos) != '\n')){
        if(bufferPos >= maxLineLength - 1){
          throw new InvalidHeaderException(SocketResponseReader.decode(-1328,24812));
        }
        bufferPos++;
      }

      // No newline among the bytes read yet: read more. bufferPos is kept, so the scan resumes
      // where it stopped instead of restarting.
      if(bufferPos >= buffer.position()){
        // no complete line yet
        readInto(buffer);
        continue;
      }
      // The line length includes the newline; for example a newline at index 40 gives a 41-byte
      // line.
      int lineLength=bufferPos + 1;
      // flip and takeBytes consume exactly the line, so any bytes after it remain for
      // detachBuffer.
      buffer.flip();
      int lineOffset=startOffset(buffer);
      byte[] byteLine=takeBytes(buffer,lineLength);

      // The line must end in CRLF. lineLength below 2 would leave no room for the carriage return
      // before the newline.
      if((lineLength < 2) || (byteLine[lineOffset + lineLength - 2] != '\r')){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1304,-17016));
      }
      // Builds the line text from ASCII bytes with the trailing CRLF removed.
      SafeString line=SafeString.fromBytes(byteLine,lineOffset,lineLength - 2,StandardCharsets.US_ASCII);

      if(line.indexOf(SocketResponseReader.decode(-1324,-2496)) != -1){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1336,-13316));
      }

      // Tokens are separated by single spaces, in this order: fixed keyword, family, source
      // address, destination address, source port, destination port.
      Tokenizer split=line.split(" ");

      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1315,20341));
      }

      if(!split.next().equals(SocketResponseReader.decode(-1321,-32641))){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1334,-31486));
      }

      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1334,-31486));
      }

      SafeString method=split.next();
      boolean useIpv4;
      boolean useIpv6;
      // Three family tokens are accepted: one selects IPv4, one selects IPv6, and one selects
      // neither. That third token may end the line, and the result is then null.
      if(method.equals(SocketResponseReader.decode(-1316,18480))){
        useIpv4=true;
        useIpv6=false;
      }
      else if(method.equals(SocketResponseReader.decode(-1319,16983))){
        useIpv4=false;
        useIpv6=true;
      }
      else if(method.equals(SocketResponseReader.decode(-1303,-20198))){
        useIpv4=false;
        useIpv6=false;
        if(!split.hasNext()){
          LogHelper.log(log,Level.INFO,SocketResponseReader.decode(-1327,-16497),channel.socket());
          return null;
        }
      }
      else{
        throw new InvalidHeaderException(SocketResponseReader.decode(-1299,-22849));
      }

      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1344,21127));
      }
      InetAddress sourceAddress=parseAddress(split.next(),useIpv4,useIpv6);
      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1323,-16002));
      }
      InetAddress targetAddress=parseAddress(split.next(),useIpv4,useIpv6);
      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1323,-16002));
      }
      int sourcePort=parsePort(split.next());
      if(!split.hasNext()){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1323,-16002));
      }
      int targetPort=parsePort(split.next());

      // When the third family token comes with full fields, the fields are still validated, but no
      // endpoint is returned.
      if(!(useIpv4 || useIpv6)){
        LogHelper.log(log,Level.INFO,SocketResponseReader.decode(-1327,-16497),channel.socket());
        return null;
      }

      if(log.isDebugEnabled()){
        String tunnel=sourceAddress.getHostAddress() + "" + sourcePort + SocketResponseReader.decode(-1301,-7434) + targetAddress.getHostAddress() + "" + targetPort;
        LogHelper.log(log,Level.DEBUG,SocketResponseReader.decode(-1340,31882) + tunnel,channel.socket());
      }
      // As in the binary path, only the source address and port form the result.
      return new RemoteEndpoint(sourceAddress,sourcePort);

    }
  }

  private InetAddress parseAddress(SafeString address,boolean useIpv4,boolean useIpv6) throws InvalidHeaderException{
    if(address.length() == 0){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1339,14541));
    }



    // only numeric addresses are accepted
    if((Character.digit(address.charAt(0),16) == -1) && (address.charAt(0) != ':')){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1338,6250));
    }
    InetAddress result;
    try{
      // Any failure from the resolver is wrapped, so callers only see InvalidHeaderException.
      result=address.parse(addressResolver);
    }
    catch(UnknownHostException e){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1333,-26702),e);
    }
    catch(Throwable t){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1329,24549),t);
    }
    checkAddress(result,useIpv4,useIpv6);
    return result;
  }

  private int parsePort(SafeString data) throws InvalidHeaderException{
    if(data.length() == 0){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1331,-2085));
    }
    // The first character must be a digit. A leading zero is allowed only for "0" itself, so "080"
    // is rejected and "0" is accepted.
    if(!Character.isDigit(data.charAt(0))){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1313,-17322));
    }
    if(data.charAt(0) == '0'){
      if(data.length() > 1){
        throw new InvalidHeaderException(SocketResponseReader.decode(-1313,-17322));
      }
    }
    int port;
    try{
      port=data.parseInt();
    }
    catch(InvalidNumberException e){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1337,10462));
    }
    // Accepted ports run from 0 to 65534.
    if(port >= 65535){
      throw new InvalidHeaderException(SocketResponseReader.decode(-1332,-13116));
    }
    return port;
  }

  public BufferHandle detachBuffer(){
    // Valid only after receive has moved the buffer into pendingBuffer.
    assert (this.inputBuffer == null) && (this.pendingBuffer != null);
    // Bytes left between position and limit were read past the preamble. Ownership of the buffer
    // then passes to the caller, who must release it. Otherwise the buffer is reset and released
    // here, and null is returned.
    if(this.pendingBuffer.buffer().hasRemaining()){
      BufferHandle result=this.pendingBuffer;
      this.pendingBuffer=null;
      return result;
    }
    else{
      this.pendingBuffer.reset();
      this.pendingBuffer.release();
      this.pendingBuffer=null;
      return null;
    }
  }

  public void close(){
    // Releases whichever buffer is still held and nulls the field, so a second call does nothing.
    if(this.inputBuffer != null){
      this.inputBuffer.release();
      this.inputBuffer=null;
    }
    if(this.pendingBuffer != null){
      this.pendingBuffer.release();
      this.pendingBuffer=null;
    }
  }

  static BufferHandle inputBufferOf(SocketResponseReader reader){
    // Package-level access to the input buffer; it returns null once receive has finished.
    return reader.inputBuffer;
  }

  static SocketChannel channelOf(SocketResponseReader reader){
    return reader.channel;
  }

  // maps the encoded index to a table slot and decodes the entry
  private static String decode(int v1,int v2){
    // v1 is XORed with a fixed constant, and the low 16 bits become the slot index; for example
    // -1302 becomes 36. v2 is passed on as the key.
    return sdecode((v1 ^ 0xFFFFFACE) & 0xFFFF,v2);
  }


  private static String sdecode(int index,int key){

    if(decodedStrings[index] == null){
      // A null slot returns an empty string without caching it, so later calls check the slot
      // again.
      if(encodedStrings[index] == null) return "";
      char[] chars=encodedStrings[index].toCharArray();
      int xor;
      // The low 8 bits of the first character select a per-string constant from this table.
      switch(chars[0] & 0xFF){
        case 0:
          xor=193;
          break;
        case 1:
          xor=184;
          break;
        case 2:
          xor=236;
          break;
        case 3:
          xor=178;
          break;
        case 4:
          xor=238;
          break;
        case 5:
          xor=210;
          break;
        case 6:
          xor=118;
          break;
        case 7:
          xor=119;
          break;
        case 8:
          xor=222;
          break;
        case 9:
          xor=101;
          break;
        case 10:
          xor=80;
          break;
        case 11:
          xor=59;
          break;
        case 12:
          xor=44;
          break;
        case 13:
          xor=63;
          break;
        case 14:
          xor=203;
          break;
        case 15:
          xor=64;
          break;
        case 16:
          xor=92;
          break;
        case 17:
          xor=95;
          break;
        case 18:
          xor=114;
          break;
        case 19:
          xor=31;
          break;
        case 20:
          xor=204;
          break;
        case 21:
          xor=235;
          break;
        case 22:
          xor=129;
          break;
        case 23:
          xor=42;
          break;
        case 24:
          xor=255;
          break;
        case 25:
          xor=113;
          break;
        case 26:
          xor=250;
          break;
        case 27:
          xor=93;
          break;
        case 28:
          xor=253;
          break;
        case 29:
          xor=106;
          break;
        case 30:
          xor=49;
          break;
        case 31:
          xor=150;
          break;
        case 32:
          xor=143;
          break;
        case 33:
          xor=213;
          break;
        case 34:
          xor=105;
          break;
        case 35:
          xor=24;
          break;
        case 36:
          xor=20;
          break;
        case 37:
          xor=62;
          break;
        case 38:
          xor=190;
          break;
        case 39:
          xor=85;
          break;
        case 40:
          xor=177;
          break;
        case 41:
          xor=79;
          break;
        case 42:
          xor=196;
          break;
        case 43:
          xor=206;
          break;
        case 44:
          xor=175;
          break;
        case 45:
          xor=163;
          break;
        case 46:
          xor=189;
          break;
        case 47:
          xor=185;
          break;
        case 48:
          xor=166;
          break;
        case 49:
          xor=215;
          break;
        case 50:
          xor=33;
          break;
        case 51:
          xor=28;
          break;
        case 52:
          xor=72;
          break;
        case 53:
          xor=140;
          break;
        case 54:
          xor=94;
          break;
        case 55:
          xor=82;
          break;
        case 56:
          xor=141;
          break;
        case 57:
          xor=159;
          break;
        case 58:
          xor=146;
          break;
        case 59:
          xor=60;
          break;
        case 60:
          xor=147;
          break;
        case 61:
          xor=201;
          break;
        case 62:
          xor=211;
          break;
        case 63:
          xor=176;
          break;
        case 64:
          xor=73;
          break;
        case 65:
          xor=76;
          break;
        case 66:
          xor=61;
          break;
        case 67:
          xor=120;
          break;
        case 68:
          xor=232;
          break;
        case 69:
          xor=165;
          break;
        case 70:
          xor=12;
          break;
        case 71:
          xor=247;
          break;
        case 72:
          xor=157;
          break;
        case 73:
          xor=239;
          break;
        case 74:
          xor=127;
          break;
        case 75:
          xor=117;
          break;
        case 76:
          xor=231;
          break;
        case 77:
          xor=158;
          break;
        case 78:
          xor=69;
          break;
        case 79:
          xor=45;
          break;
        case 80:
          xor=145;
          break;
        case 81:
          xor=171;
          break;
        case 82:
          xor=18;
          break;
        case 83:
          xor=252;
          break;
        case 84:
          xor=208;
          break;
        case 85:
          xor=38;
          break;
        case 86:
          xor=128;
          break;
        case 87:
          xor=223;
          break;
        case 88:
          xor=21;
          break;
        case 89:
          xor=87;
          break;
        case 90:
          xor=99;
          break;
        case 91:
          xor=89;
          break;
        case 92:
          xor=58;
          break;
        case 93:
          xor=35;
          break;
        case 94:
          xor=172;
          break;
        case 95:
          xor=168;
          break;
        case 96:
          xor=130;
          break;
        case 97:
          xor=136;
          break;
        case 98:
          xor=132;
          break;
        case 99:
          xor=249;
          break;
        case 100:
          xor=192;
          break;
        case 101:
          xor=9;
          break;
        case 102:
          xor=179;
          break;
        case 103:
          xor=77;
          break;
        case 104:
          xor=54;
          break;
        case 105:
          xor=108;
          break;
        case 106:
          xor=198;
          break;
        case 107:
          xor=26;
          break;
        case 108:
          xor=83;
          break;
        case 109:
          xor=197;
          break;
        case 110:
          xor=220;
          break;
        case 111:
          xor=237;
          break;
        case 112:
          xor=15;
          break;
        case 113:
          xor=57;
          break;
        case 114:
          xor=156;
          break;
        case 115:
          xor=67;
          break;
        case 116:
          xor=194;
          break;
        case 117:
          xor=103;
          break;
        case 118:
          xor=228;
          break;
        case 119:
          xor=74;
          break;
        case 120:
          xor=230;
          break;
        case 121:
          xor=182;
          break;
        case 122:
          xor=244;
          break;
        case 123:
          xor=148;
          break;
        case 124:
          xor=134;
          break;
        case 125:
          xor=209;
          break;
        case 126:
          xor=123;
          break;
        case 127:
          xor=98;
          break;
        case 128:
          xor=180;
          break;
        case 129:
          xor=243;
          break;
        case 130:
          xor=2;
          break;
        case 131:
          xor=13;
          break;
        case 132:
          xor=32;
          break;
        case 133:
          xor=137;
          break;
        case 134:
          xor=8;
          break;
        case 135:
          xor=22;
          break;
        case 136:
          xor=90;
          break;
        case 137:
          xor=110;
          break;
        case 138:
          xor=19;
          break;
        case 139:
          xor=100;
          break;
        case 140:
          xor=16;
          break;
        case 141:
          xor=25;
          break;
        case 142:
          xor=224;
          break;
        case 143:
          xor=174;
          break;
        case 144:
          xor=138;
          break;
        case 145:
          xor=221;
          break;
        case 146:
          xor=142;
          break;
        case 147:
          xor=3;
          break;
        case 148:
          xor=173;
          break;
        case 149:
          xor=56;
          break;
        case 150:
          xor=170;
          break;
        case 151:
          xor=151;
          break;
        case 152:
          xor=169;
          break;
        case 153:
          xor=27;
          break;
        case 154:
          xor=75;
          break;
        case 155:
          xor=52;
          break;
        case 156:
          xor=242;
          break;
        case 157:
          xor=88;
          break;
        case 158:
          xor=144;
          break;
        case 159:
          xor=112;
          break;
        case 160:
          xor=162;
          break;
        case 161:
          xor=186;
          break;
        case 162:
          xor=161;
          break;
        case 163:
          xor=200;
          break;
        case 164:
          xor=53;
          break;
        case 165:
          xor=195;
          break;
        case 166:
          xor=246;
          break;
        case 167:
          xor=104;
          break;
        case 168:
          xor=84;
          break;
        case 169:
          xor=248;
          break;
        case 170:
          xor=225;
          break;
        case 171:
          xor=97;
          break;
        case 172:
          xor=109;
          break;
        case 173:
          xor=124;
          break;
        case 174:
          xor=217;
          break;
        case 175:
          xor=71;
          break;
        case 176:
          xor=135;
          break;
        case 177:
          xor=65;
          break;
        case 178:
          xor=4;
          break;
        case 179:
          xor=91;
          break;
        case 180:
          xor=131;
          break;
        case 181:
          xor=5;
          break;
        case 182:
          xor=66;
          break;
        case 183:
          xor=212;
          break;
        case 184:
          xor=155;
          break;
        case 185:
          xor=133;
          break;
        case 186:
          xor=188;
          break;
        case 187:
          xor=40;
          break;
        case 188:
          xor=17;
          break;
        case 189:
          xor=11;
          break;
        case 190:
          xor=102;
          break;
        case 191:
          xor=115;
          break;
        case 192:
          xor=78;
          break;
        case 193:
          xor=126;
          break;
        case 194:
          xor=107;
          break;
        case 195:
          xor=47;
          break;
        case 196:
          xor=111;
          break;
        case 197:
          xor=121;
          break;
        case 198:
          xor=251;
          break;
        case 199:
          xor=202;
          break;
        case 200:
          xor=181;
          break;
        case 201:
          xor=36;
          break;
        case 202:
          xor=234;
          break;
        case 203:
          xor=41;
          break;
        case 204:
          xor=167;
          break;
        case 205:
          xor=96;
          break;
        case 206:
          xor=183;
          break;
        case 207:
          xor=70;
          break;
        case 208:
          xor=46;
          break;
        case 209:
          xor=86;
          break;
        case 210:
          xor=81;
          break;
        case 211:
          xor=205;
          break;
        case 212:
          xor=39;
          break;
        case 213:
          xor=233;
          break;
        case 214:
          xor=30;
          break;
        case 215:
          xor=7;
          break;
        case 216:
          xor=29;
          break;
        case 217:
          xor=207;
          break;
        case 218:
          xor=37;
          break;
        case 219:
          xor=55;
          break;
        case 220:
          xor=125;
          break;
        case 221:
          xor=187;
          break;
        case 222:
          xor=68;
          break;
        case 223:
          xor=219;
          break;
        case 224:
          xor=152;
          break;
        case 225:
          xor=116;
          break;
        case 226:
          xor=139;
          break;
        case 227:
          xor=10;
          break;
        case 228:
          xor=50;
          break;
        case 229:
          xor=153;
          break;
        case 230:
          xor=245;
          break;
        case 231:
          xor=226;
          break;
        case 232:
          xor=51;
          break;
        case 233:
          xor=154;
          break;
        case 234:
          xor=218;
          break;
        case 235:
          xor=48;
          break;
        case 236:
          xor=43;
          break;
        case 237:
          xor=214;
          break;
        case 238:
          xor=34;
          break;
        case 239:
          xor=160;
          break;
        case 240:
          xor=23;
          break;
        case 241:
          xor=149;
          break;
        case 242:
          xor=227;
          break;
        case 243:
          xor=254;
          break;
        case 244:
          xor=229;
          break;
        case 245:
          xor=164;
          break;
        case 246:
          xor=14;
          break;
        case 247:
          xor=6;
          break;
        case 248:
          xor=241;
          break;
        case 249:
          xor=216;
          break;
        case 250:
          xor=0;
          break;
        case 251:
          xor=199;
          break;
        case 252:
          xor=240;
          break;
        case 253:
          xor=122;
          break;
        case 254:
          xor=1;
          break;
        default:
          xor=191;
      }

      int xorMSB=xor;
      int key_=key;


      int xorLSB=xorMSB;
      // The key's low byte and high byte each have the constant subtracted and are wrapped into
      // the range 0 to 255.
      int keyLSB=(key_ & 0xFF) - xorLSB;
      if(keyLSB < 0){
        keyLSB+=256;
      }
      int keyMSB=((key_ & 0xFFFF) >>> 8) - xorMSB;
      if(keyMSB < 0){
        keyMSB+=256;
      }
      // Even positions use the low key and odd positions the high key. After each character its
      // key is rotated right by 3 bits within 8 and XORed with the result, so each character
      // depends on the earlier ones of the same parity.
      for(int i=0;i < chars.length;i++){
        if(i % 2 == 0){
          chars[i]^=keyLSB;
          keyLSB=((keyLSB >>> 3) | (keyLSB << 5)) & 0xFF;
          keyLSB=(chars[i] ^ keyLSB) & 0xFF;
        }
        else{
          chars[i]^=keyMSB;
          keyMSB=((keyMSB >>> 3) | (keyMSB << 5)) & 0xFF;
          keyMSB=(chars[i] ^ keyMSB) & 0xFF;
        }
      }
      // Cached interned, so repeated lookups of one index return the same String instance.
      decodedStrings[index]=new String(chars).intern();
    }
    return decodedStrings[index];
  }

}
