package app.preview

import androidx.media3.exoplayer.ExoPlayer

data class VideoUiState(val player: ExoPlayer? = null, val videos:List<Any> = emptyList()){
    fun applyRepeatMode(repeatMode:Int){
        if(player != null){
            // This does nothing without a player, and also when the repeat mode already matches and it plays when ready.
            if(player.repeatMode != repeatMode || !player.playWhenReady){
                player.repeatMode = repeatMode
                player.playWhenReady = true
                player.prepare()
            }
        }
    }
}
