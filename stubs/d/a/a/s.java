// Stand-in for the obfuscated HTTP client's response: c gives its entity.
package d.a.a;

public class s {

    private final k entity;

    public s(k entity) {
        this.entity = entity;
    }

    public k c() {
        return entity;
    }
}
