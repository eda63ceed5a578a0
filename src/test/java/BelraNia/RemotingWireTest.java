package BelraNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class RemotingWireTest {

  @Test
  void typedPacketRoundTripKeepsVersionAndUnsignedType() {
    TypedPacket sent = new TypedPacket();
    sent.setVersion(0x01020304);
    sent.setType(0xF0);
    byte[] wire = sent.encode();
    // opcode 2, body length 5, then the version and the type byte
    assertArrayEquals(new byte[] {0, 0, 0, 2, 0, 0, 0, 5, 1, 2, 3, 4, (byte) 0xF0}, wire);

    TypedPacket received = new TypedPacket();
    received.decode(wire);
    assertEquals(2, received.getOpcode());
    assertEquals(0x01020304, received.getVersion());
    assertEquals(0xF0, received.getType());
  }

  @Test
  void countedMessageRoundTripAndTruncatedInput() {
    CountedMessage sent = new CountedMessage();
    sent.setMessageType(-7);
    byte[] wire = sent.encode();

    CountedMessage received = new CountedMessage();
    received.decode(wire);
    assertEquals(3, received.getOpcode());
    assertEquals(-7, received.getMessageType());

    assertThrows(IllegalStateException.class,
        () -> new CountedMessage().decode(Arrays.copyOf(wire, wire.length - 1)));
  }
}
