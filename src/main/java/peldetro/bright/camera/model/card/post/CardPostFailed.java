package peldetro.bright.camera.model.card.post;

public class CardPostFailed extends mobi.bcam.common.message.Message { public CardPostFailed(String requestKey){} }
