package app.preview

import s2.E_2

data class VideoUiState(val player: E_2? = null, val videos:List<Any> = emptyList()){
    fun applyRepeatMode(i:Int){
        if(player != null){
            // This does nothing without a player, and also when S already equals i and P is true.
            if(player.S() != i || !player.P()){
                player.G(i)
                player.F(true)
                player.b()
            }
        }
    }
}
