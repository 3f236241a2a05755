package peldetro.bright.camera.model.api;

public interface DataParser<T> { T parse(org.codehaus.jackson.JsonParser jp) throws java.io.IOException; }
