{"drawer":[
  {"name":"首页","icon":"http://www.site07.example/app/icons/home.png","url":"www.site07.example/app/home"},
  {"name":"动画","icon":"http://www.site07.example/app/icons/anime.png","url":"www.site04.example/category/anime"},
  {"name":"论坛","icon":"http://www.site07.example/app/icons/bbs.png","url":"http://www.site05.example/bbs"}
]}
