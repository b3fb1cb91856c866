package app.resources

/**
 * The Lottie animation shown after a download (a placeholder: one green circle that grows over one
 * second).
 */
const val downloadSuccessAnimation: String =
    """{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":100,"h":100,"nm":"download_success","ddd":0,"assets":[],""" +
        """"layers":[{"ddd":0,"ind":1,"ty":4,"nm":"dot","sr":1,"ao":0,"ip":0,"op":30,"st":0,"bm":0,""" +
        """"ks":{"o":{"a":0,"k":100},"r":{"a":0,"k":0},"p":{"a":0,"k":[50,50,0]},"a":{"a":0,"k":[0,0,0]},""" +
        """"s":{"a":1,"k":[{"t":0,"s":[0,0,100],"i":{"x":[0.5],"y":[1]},"o":{"x":[0.5],"y":[0]}},{"t":30,"s":[100,100,100]}]}},""" +
        """"shapes":[{"ty":"el","nm":"circle","p":{"a":0,"k":[0,0]},"s":{"a":0,"k":[80,80]}},""" +
        """{"ty":"fl","nm":"fill","c":{"a":0,"k":[0.2,0.8,0.3,1]},"o":{"a":0,"k":100},"r":1}]}]}"""
