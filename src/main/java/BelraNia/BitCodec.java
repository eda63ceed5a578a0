/*
 * Converts strings to and from packed bit streams using two parallel static tables: a bit pattern
 * for each character in a 95-entry printable alphabet, from space through '~', at the same index.
 * encode looks up each character's pattern and packs the bits into bytes, most significant bit
 * first. decode unpacks bytes back into single bits and passes the growing bit sequence to a
 * CodeTrie, which writes into the output buffer. The tables are built once, while the class
 * initializes.
 */
package BelraNia;

import java.util.Vector;

public class BitCodec
{
	/**
	 * Runs initTables during class initialization, before any static method can be used. The later
	 * static fields have no initializers of their own, so the values that initTables assigns to
	 * them are not reset afterwards.
	 */
	private static boolean initialized = initTables();
    private static Vector bitPatterns;
    private static Vector alphabet;
    private static CodeTrie decoder;

    static boolean initTables()
    {
        // Returns early once the tables have been built, so extra calls do not rebuild or
        // duplicate them.
        if (initialized) {
            return initialized;
        }

        initialized = true;

        // The two Vectors are index-aligned, so the pattern at index i encodes the character at
        // index i of the alphabet. Both hold 95 entries.
        bitPatterns = new Vector();
        alphabet = new Vector();

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});
        bitPatterns.add(new byte[] {});

        alphabet.add(new Character(' '));
        alphabet.add(new Character('!'));
        alphabet.add(new Character('\"'));
        alphabet.add(new Character('#'));
        alphabet.add(new Character('$'));
        alphabet.add(new Character('%'));
        alphabet.add(new Character('&'));
        alphabet.add(new Character('\''));
        alphabet.add(new Character('('));
        alphabet.add(new Character(')'));
        alphabet.add(new Character('*'));
        alphabet.add(new Character('+'));
        alphabet.add(new Character(','));
        alphabet.add(new Character('-'));
        alphabet.add(new Character('.'));
        alphabet.add(new Character('/'));
        alphabet.add(new Character('0'));
        alphabet.add(new Character('1'));
        alphabet.add(new Character('2'));
        alphabet.add(new Character('3'));
        alphabet.add(new Character('4'));
        alphabet.add(new Character('5'));
        alphabet.add(new Character('6'));
        alphabet.add(new Character('7'));
        alphabet.add(new Character('8'));
        alphabet.add(new Character('9'));
        alphabet.add(new Character(':'));
        alphabet.add(new Character(';'));
        alphabet.add(new Character('<'));
        alphabet.add(new Character('='));
        alphabet.add(new Character('>'));
        alphabet.add(new Character('?'));
        alphabet.add(new Character('@'));
        alphabet.add(new Character('A'));
        alphabet.add(new Character('B'));
        alphabet.add(new Character('C'));
        alphabet.add(new Character('D'));
        alphabet.add(new Character('E'));
        alphabet.add(new Character('F'));
        alphabet.add(new Character('G'));
        alphabet.add(new Character('H'));
        alphabet.add(new Character('I'));
        alphabet.add(new Character('J'));
        alphabet.add(new Character('K'));
        alphabet.add(new Character('L'));
        alphabet.add(new Character('M'));
        alphabet.add(new Character('N'));
        alphabet.add(new Character('O'));
        alphabet.add(new Character('P'));
        alphabet.add(new Character('Q'));
        alphabet.add(new Character('R'));
        alphabet.add(new Character('S'));
        alphabet.add(new Character('T'));
        alphabet.add(new Character('U'));
        alphabet.add(new Character('V'));
        alphabet.add(new Character('W'));
        alphabet.add(new Character('X'));
        alphabet.add(new Character('Y'));
        alphabet.add(new Character('Z'));
        alphabet.add(new Character('['));
        alphabet.add(new Character('\\'));
        alphabet.add(new Character(']'));
        alphabet.add(new Character('^'));
        alphabet.add(new Character('_'));
        alphabet.add(new Character('`'));
        alphabet.add(new Character('a'));
        alphabet.add(new Character('b'));
        alphabet.add(new Character('c'));
        alphabet.add(new Character('d'));
        alphabet.add(new Character('e'));
        alphabet.add(new Character('f'));
        alphabet.add(new Character('g'));
        alphabet.add(new Character('h'));
        alphabet.add(new Character('i'));
        alphabet.add(new Character('j'));
        alphabet.add(new Character('k'));
        alphabet.add(new Character('l'));
        alphabet.add(new Character('m'));
        alphabet.add(new Character('n'));
        alphabet.add(new Character('o'));
        alphabet.add(new Character('p'));
        alphabet.add(new Character('q'));
        alphabet.add(new Character('r'));
        alphabet.add(new Character('s'));
        alphabet.add(new Character('t'));
        alphabet.add(new Character('u'));
        alphabet.add(new Character('v'));
        alphabet.add(new Character('w'));
        alphabet.add(new Character('x'));
        alphabet.add(new Character('y'));
        alphabet.add(new Character('z'));
        alphabet.add(new Character('{'));
        alphabet.add(new Character('|'));
        alphabet.add(new Character('}'));
        alphabet.add(new Character('~'));

        // The trie is built after both tables are filled.
        decoder = new CodeTrie();

        return initialized;
    }

    /**
     * Count of entries in the pattern table, which is also the number of alphabet characters.
     */
    public static int patternCount()
    {
        return bitPatterns.size();
    }

    /**
     * Throws for an index outside 0 to patternCount() - 1, as Vector.get does.
     */
    public static byte[] getPattern(int i)
    {
        return (byte[]) bitPatterns.get(i);
    }

    public static char getChar(int i)
    {
        return ((Character) alphabet.get(i)).charValue();
    }

    /**
     * Characters not found in the alphabet, such as a newline, are skipped without any output.
     */
    public static byte[] encode(String s)
    {
        byte current = 0;
        int count = 0;
        byte[] startPattern;
        int alphabetIndex;
        ByteList o = new ByteList();

        for (int i = 0; i < s.length(); i++) {
            alphabetIndex = alphabet.indexOf(new Character(s.charAt(i)));
            if (alphabetIndex >= 0) {
                startPattern = (byte[]) bitPatterns.get(alphabetIndex);

                for (int j = 0; j < startPattern.length; j++) {
                    if (startPattern[j] == (byte) 1) {
                        // count is the bit position within the current byte, with position 0 being
                        // the most significant bit.
                        current |= (byte) (1 << (7 - count));
                    }
                    count++;
                    // Once 8 bits are filled, the byte is emitted and the next one starts at zero.
                    if (count == 8) {
                        o.add(current);
                        current = (byte) 0;
                        count = 0;
                    }
                }
            }
        }

        // Pad the remainder of the last byte with 1 bits

        if (count != 0) {
            // The unused low bits of a partial final byte are set to 1. For example, a final byte
            // holding the bits 1,0,1 becomes 10111111.
            for (int i = count; i < 8; i++) {
                current |= (byte) (1 << (7 - i));
            }
            o.add(current);
        }

        return o.toArray();
    }

    /**
     * Reads each byte from its most significant bit to its least significant bit. Bits that are
     * still pending at the end, such as the padding from encode, produce no output here.
     */
    public static String decode(byte[] input)
    {
        StringBuffer sb = new StringBuffer();
        ByteList apdf = new ByteList();
        byte b;

        for (int i = 0; i < input.length; i++) {
            b = input[i];
            for (int j = 0; j < 8; j++) {
                // A mask is used for each bit position, so the high bit of a negative byte still
                // counts as 1.
                if ((b & (1 << (7 - j))) > 0) {
                    apdf.add(1);
                } else {
                    apdf.add(0);
                }
                // When the trie reports that the collected bits formed a complete code, collection
                // restarts with an empty list for the next code.
                if (decoder.decode(apdf.toArray(), sb) == true) {
                    apdf = new ByteList();
                }
            }
        }

        return sb.toString();
    }
}
