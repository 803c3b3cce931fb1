component.product_code=xx
component.descriptive_name=KXX_\u00zz
