package peldetro.bright.camera.model.card.post;

public class CardPosted extends mobi.bcam.common.message.Message { public CardPosted(String fileName, String requestKey, long postedCardId){} }
