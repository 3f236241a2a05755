package peldetro.bright.camera.model.api;

public class ResponseParserDefault<T> implements DataParser<T> { public ResponseParserDefault(DataParser<T> d){} public T parse(org.codehaus.jackson.JsonParser jp){return null;} }
