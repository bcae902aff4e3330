/*
 * Builds the connect message sent once the network link is up. Callers fill a Builder and call
 * builder(), which copies every setting into a new Connect, checks ticket and deviceId, computes
 * the total length and creates a type 1 header with it. writeBuffer emits the fields in the fixed
 * order the length formula mirrors: header, flag and version, three length-prefixed strings, a
 * 4-byte IP, 2-byte latitude and longitude, and a network byte.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.UnsupportedEncodingException;

/**
 * Sent from the client to the push server after the Network Connection is established.
 */
public class Connect extends ClientMessage {
    private int length;
    private int type = 1;
    private int flag;
    private int protocolVersion;
    private String packageName;
    private String ticket;
    private String deviceId;
    /**
     * Latitude and longitude are ints, but writeBuffer sends only their low 16 bits, high byte
     * first.
     */
    private int latitude = 0;
    private int longitude = 0;
    private int network;
    /**
     * Held as a packed int and sent as four bytes, most significant first, so 0x0A000001 goes out
     * as 10, 0, 0, 1.
     */
    private int ip;
    public byte[] mPayload;

    private Connect(Builder builder) {
        flag = builder.Flag;
        protocolVersion = builder.ProtocolVersion;
        packageName = builder.PackageName;
        ticket = builder.Ticket;
        ip = builder.Ip;
        deviceId = builder.DeviceId;
        latitude = builder.Latitude;
        longitude = builder.Longitude;
        network = builder.Network;

        try {
            // If ticket or deviceId is null, construction fails with an IllegalArgumentException.
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NeoPushException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        // Built after getByteLength so the header carries the computed length; if that step hit
        // UnsupportedEncodingException, length is still 0.
        mHeader = new MessageHeader(type, length);
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException,
            UnsupportedEncodingException {
        stream.clear();
        stream.write(mHeader.getHeadBytes());
        stream.write(flag);
        stream.write(protocolVersion);
        // A null packageName still reaches VariableData here; the length formula reserves 4 bytes
        // for that case.
        stream.write(new VariableData(packageName).getPayload());
        stream.write(new VariableData(ticket).getPayload());
        stream.write(new VariableData(deviceId).getPayload());
        stream.write(ip >> 24 & 0xff);
        stream.write(ip >> 16 & 0xff);
        stream.write(ip >> 8 & 0xff);
        stream.write(ip & 0xff);
        stream.write(latitude >> 8 & 0xff);
        stream.write(latitude & 0xff);
        stream.write(longitude >> 8 & 0xff);
        stream.write(longitude & 0xff);
        stream.write(network);
        stream.flip();
    }

    @Override
    protected void getByteLength() throws NeoPushException, UnsupportedEncodingException {

        // Example: packageName "com.x" (5 bytes), an 8-byte ticket and a 15-byte deviceId give 6 +
        // 7 + 10 + 17 + 9 = 49; with packageName null the 7 becomes 4, giving 46.
        if (ticket == null || deviceId == null) {
            throw new NeoPushException("Ticket or DeviceId is null");
        }
        //header 4, flag 1, protocolVersion 1, packageName (2 + length), ticket (2 + length), deviceId (2 + length), ip 4, latitude 2, longitude 2, network 1
        length = 4 + 1 + 1 +
                (packageName == null ? 4 : 2 + packageName.getBytes("UTF-8").length) +
                2 + ticket.getBytes("UTF-8").length +
                2 + deviceId.getBytes("UTF-8").length +
                4 + 2 + 2 + 1;
    }

    /**
     * Collects the connect settings; every field defaults to 0 or null, and leaving ticket or
     * deviceId unset makes builder() throw IllegalArgumentException.
     */
    public static class Builder {

        private int Flag;
        private int ProtocolVersion;
        private String PackageName;
        private String Ticket;
        private String DeviceId;
        private int Latitude;
        private int Longitude;
        private int Network;
        private int Ip;

        /**
         * Unlike the other setters this returns nothing, so it cannot sit inside a setter chain
         * and must be called as its own statement.
         */
        public void setFlag(int flag) {
            this.Flag = flag;
        }

        public Builder setProtocolVersion(int ProtocolVersion) {
            this.ProtocolVersion = ProtocolVersion;
            return this;
        }

        public Builder setPackageName(String PackageName) {
            this.PackageName = PackageName;
            return this;
        }

        public Builder setTicket(String Ticket) {
            this.Ticket = Ticket;
            return this;
        }

        public Builder setIp(int Ip) {
            this.Ip = Ip;
            return this;
        }

        public Builder setDeviceId(String DeviceId) {
            this.DeviceId = DeviceId;
            return this;
        }

        public Builder setLatitude(int Latitude) {
            this.Latitude = Latitude;
            return this;
        }

        public Builder setLongitude(int Longitude) {
            this.Longitude = Longitude;
            return this;
        }

        public Builder setNetwork(int Network) {
            this.Network = Network;
            return this;
        }

        /**
         * Creates a new Connect from the current settings; the values are copied, so later setter
         * calls on this Builder do not change messages already built.
         */
        public Connect builder() {
            return new Connect(this);
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "Flag=" + Flag +
                    ", ProtocolVersion=" + ProtocolVersion +
                    ", PackageName='" + PackageName + '\'' +
                    ", Ticket='" + Ticket + '\'' +
                    ", Ip=" + Ip +
                    ", DeviceId='" + DeviceId + '\'' +
                    ", Latitude=" + Latitude +
                    ", Longitude=" + Longitude +
                    ", Network=" + Network +
                    '}';
        }
    }

    /**
     * Returns the total encoded length computed at construction, header included.
     */
    public int getLength() {
        return length;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTicket() {
        return ticket;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getNetwork() {
        return network;
    }

    public int getIp() {
        return ip;
    }


}
