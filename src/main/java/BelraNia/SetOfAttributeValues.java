/*
 * Encodes its elements, which must all be SequenceValue, one after another into a scratch
 * DerWriter, wraps those bytes with tag 49, and writes the result to the caller's writer.
 */
package BelraNia;

class SetOfAttributeValues extends SequenceTypeBase {


  public SetOfAttributeValues(){
    tag = 49;
  }
  @Override
  protected CodecBase createElement(){
    return new SequenceValue();
  }

  @Override
  public void encode(DerWriter es) throws DecompressException {

        DerWriter values = new DerWriter();

        for (int i = 0; i < elements.size(); i++) {
          // Any element that is not a SequenceValue stops encoding with error 222 before anything
          // reaches es.
          if (elements.get(i) instanceof SequenceValue == false)
                throw new DecompressException(222, "Type validation error in SetOfAttributeValues.");
            SequenceValue attr = (SequenceValue) elements.get(i);
          attr.encode(values);
        }

        values.wrap(tag);

      es.write(values.toByteArray());
    }    
}
