package com.zenbenex.wickedtvprotvboxapp.callback

class GetSeriesStreamCategoriesCallback(val categoryId: String?, val categoryName: String?, val parentId: Int?)
