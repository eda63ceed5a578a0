package BelraNia;

/**
 * Encodes a set of cac items under tag 49.
 */
class SetOfAttributeValues extends eac {


  public SetOfAttributeValues(){
    k = 49;
  }
  @Override
  protected cac createItem(){
    return new cac();
  }

  @Override
  public void writeTo(tzc es) throws JsonException3 {

        tzc values = new tzc();

        for (int i = 0; i < a.size(); i++) {
          // Every element must be a cac; otherwise error 222 is raised.
          if (a.get(i) instanceof cac == false)
                throw new JsonException3(222, "Type validation error in SetOfAttributeValues.");
            cac attr = (cac) a.get(i);
          attr.a(values);
        }

        values.d(k);

      es.a(values.z());
    }    
}
